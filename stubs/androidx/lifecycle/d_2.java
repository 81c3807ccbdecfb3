// Stand-in for AndroidX's Lifecycle.Event.
package androidx.lifecycle;

public enum d_2 { ON_PAUSE, ON_STOP }
