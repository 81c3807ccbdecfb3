/*
 * UI-thread task with two modes. Kind 0 clears the activity's registration listener after
 * unregistration if it is still the given listener. Any other kind is a voice test timeout, which
 * fails the player only while it is active and its current test id matches the id given here.
 */
package app.audio;

import com.fafanfang.pokerlight_tv.MainActivity;

import f0.g_2;

public final class UnregisterOrTimeoutTask implements Runnable {
   public final int kind;
   public final Object target;
   public final Object extra;

   public UnregisterOrTimeoutTask(int kind, Object target, Object extra) {
      this.kind = kind;
      this.target = target;
      this.extra = extra;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            MainActivity activity = (MainActivity) this.target;
            NsdRegistrationListener listener = (NsdRegistrationListener) this.extra;
            if (activity.registrationListener == listener) {
               activity.registrationListener = null;
            }
            return;
         }
         default: {
            VoiceTestPlayer player = (VoiceTestPlayer) this.target;
            String id = (String) this.extra;
            if (player.isActive()) {
               // Matching the id keeps a timeout left over from an earlier test from failing a
               // newer one.
               if (g_2.a(player.testState != null ? player.testState.get("id") : null, id)) {
                  player.fail("Voice test timed out");
               }
            }
            return;
         }
      }
   }
}
