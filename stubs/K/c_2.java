// Stand-in for Flutter's loader start step: b is the loader, whose e is the engine's FlutterJNI.
package K;

import io.flutter.embedding.engine.FlutterJNI;

public class c_2 {
    public final Loader b;

    public c_2(FlutterJNI jni) {
        b = new Loader(jni);
    }

    public static class Loader {
        public final FlutterJNI e;

        Loader(FlutterJNI e) {
            this.e = e;
        }
    }
}
