// Stand-in for AndroidX's WindowInsetsCompat builder before API 29: b builds empty insets.
package l;

import android.view.WindowInsets;

public class e_2 {
    public q_2 b() {
        return new q_2(new WindowInsets.Builder().build());
    }
}
