// Stand-in for AndroidX's WindowInsetsCompat.
package l;

import android.view.View;
import android.view.WindowInsets;

public class q_2 {
    public final WindowInsets insets;

    q_2(WindowInsets insets) {
        this.insets = insets;
    }

    /**
     * The view is ignored, unlike AndroidX, which copies root insets from an attached view.
     */
    public static q_2 a(View view, WindowInsets insets) {
        return new q_2(insets);
    }
}
