package app.media.channel;

import app.media.util.MethodResult;

import ui.text.MethodCall;

/** Handles the calls that arrive on one method channel. */
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
