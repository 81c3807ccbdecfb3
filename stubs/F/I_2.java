// Stand-in for Flutter's MethodChannel: one named channel on the engine stand-in.
package F;

import app.media.channel.MethodCallHandler;
import app.media.util.MethodResult;

import ui.text.MethodCall;

public class I_2 {
    public final G.c_2 engine;
    public final String name;

    public I_2(G.c_2 engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        engine.handlers.put(name, handler);
    }

    // Invokes method on the Dart side.
    public void g(String method, Object arguments, MethodResult callback) {
        if (engine.dart != null) {
            engine.dart.accept(name, new MethodCall(method, arguments));
        }
    }
}
