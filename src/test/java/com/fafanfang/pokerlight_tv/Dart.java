package com.fafanfang.pokerlight_tv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.media.util.MethodResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

import ui.text.MethodCall;

/** Plays the Dart side in tests: a started MainActivity, its calls to Dart, and one call at a time. */
final class Dart {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    // Calls that the app made to the Dart side, as "method arguments".
    final List<String> received = new ArrayList<>();

    Dart() {
        activity.engine.dart = (channel, call) -> received.add(call.method + " " + call.arguments);
    }

    /**
     * Sends method with arguments given as key, value, ... and runs the main looper. Returns the
     * success value, "error code: message", "not implemented", or "no reply".
     */
    Object call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Object[] reply = {"no reply"};
        activity.engine.send(channel, new MethodCall(method, arguments), new MethodResult() {
            public void success(Object result) {
                reply[0] = result;
            }

            public void error(String code, String message, Object details) {
                reply[0] = "error " + code + ": " + message;
            }

            public void notImplemented() {
                reply[0] = "not implemented";
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }
}
