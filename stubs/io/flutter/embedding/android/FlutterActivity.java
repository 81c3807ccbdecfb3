// Stand-in for Flutter's FlutterActivity (the engine is a host, not rebuilt): shows a FlutterView and starts the engine stand-in.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import app.media.util.MediaUtils;

public class FlutterActivity extends Activity {
    public G.c_2 engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new F.w_2(this));
        engine = new G.c_2();
        MediaUtils.registerPlugins(engine);
        MediaUtils.updateWindowSize(this, engine);
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(G.c_2 engine) {
    }
}
