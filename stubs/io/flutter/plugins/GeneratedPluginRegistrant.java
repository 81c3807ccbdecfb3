// Stand-in for Flutter's generated plug-in registrant: the app has no plug-ins.
package io.flutter.plugins;

public final class GeneratedPluginRegistrant {
    public static void registerWith(G.c_2 engine) {
    }
}
