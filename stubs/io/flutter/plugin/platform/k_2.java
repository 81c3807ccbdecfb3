// Stand-in for Flutter's platform view controller that DispatchTask calls c(false) on.
package io.flutter.plugin.platform;

public interface k_2 {
    void c(boolean value);
}
