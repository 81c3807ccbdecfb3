/*
 * Reads the insets of the current window metrics from the context's WindowManager and returns
 * q_2.a applied to null and those insets. getCurrentWindowMetrics requires API level 30.
 */
package insets;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import f0.g_2;

import l.q_2;

public final class WindowInsetsProvider {
   public static final WindowInsetsProvider INSTANCE = new WindowInsetsProvider();

   public final q_2 getCurrentWindowInsets(Context context) {
      g_2.e(context, "context");
      WindowInsets windowInsets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics()
              .getWindowInsets();
      g_2.d(windowInsets, "context.getSystemService\u2026indowMetrics.windowInsets");
      return q_2.a(null, windowInsets);
   }
}
