// Stand-in for Flutter's FlutterJNI, the engine's native side: it logs and keeps what it is told.
package io.flutter.embedding.engine;

import android.util.Log;

public class FlutterJNI {
    public boolean fontManagerPrefetched;
    // Width, height and density, as last reported.
    public float[] displayMetrics;

    public static void a(String message) {
        Log.i("flutter", message);
    }

    public void prefetchDefaultFontManager() {
        fontManagerPrefetched = true;
    }

    public void updateDisplayMetrics(int displayId, float width, float height, float density) {
        displayMetrics = new float[] {width, height, density};
    }
}
