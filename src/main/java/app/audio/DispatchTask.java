/*
 * Runnable that picks one of four actions by kind. Kind 0 completes a method result with a null
 * success, kind 2 sends pause and stop events to a lifecycle registry, and kind 1 and the default
 * pass the work on to their target objects.
 */
package app.audio;

import app.media.util.MethodResult;

public final class DispatchTask implements Runnable {
   public final int kind;
   public final Object target;

   public DispatchTask(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            ((MethodResult) this.target).success(null);
            return;
         case 1:
            ((K.c_2) this.target).b.e.prefetchDefaultFontManager();
            return;
         case 2: {
            androidx.lifecycle.m owner = (androidx.lifecycle.m) this.target;
            androidx.lifecycle.j_2 registry = owner.f;
            // ON_PAUSE is sent only when field b is zero, and that also sets c; ON_STOP then needs
            // field a to be zero and c to be set.
            if (owner.b == 0) {
               owner.c = true;
               registry.a(androidx.lifecycle.d_2.ON_PAUSE);
            }

            if (owner.a == 0 && owner.c) {
               registry.a(androidx.lifecycle.d_2.ON_STOP);
               owner.d = true;
            }
            return;
         }
         default:
            ((io.flutter.plugin.platform.k_2) this.target).c(false);
      }
   }
}
