package engine;

/** The running engine that SpannedText.log is linked to; log messages go to it through FlutterJNI. */
public final class Engine {
}
