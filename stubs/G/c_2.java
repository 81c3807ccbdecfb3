// Stand-in for Flutter's engine: keeps each method channel's handler and carries calls between them and the Dart side.
package G;

import app.media.channel.MethodCallHandler;
import app.media.util.MethodResult;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import ui.text.MethodCall;

public class c_2 implements T.b_2 {
    public final FlutterJNI a_3 = new FlutterJNI();
    public final Map<String, MethodCallHandler> handlers = new HashMap<>();
    // The Dart side: receives the channel name and each call that the app makes to it.
    public BiConsumer<String, MethodCall> dart;

    // Delivers a call from the Dart side to the handler of its channel.
    public void send(String channel, MethodCall call, MethodResult reply) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }
}
