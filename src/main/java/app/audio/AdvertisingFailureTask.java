/*
 * Runs on the UI thread after a service registration fails: it clears the activity's registration
 * listener and reports the NSD error code to the waiting result.
 */
package app.audio;

import com.fafanfang.pokerlight_tv.MainActivity;

import app.media.util.MethodResult;

public final class AdvertisingFailureTask implements Runnable {
   public final MainActivity activity;
   public final NsdRegistrationListener listener;
   public final MethodResult callback;
   public final int errorCode;

   public AdvertisingFailureTask(MainActivity activity, NsdRegistrationListener listener, MethodResult callback, int errorCode) {
      this.activity = activity;
      this.listener = listener;
      this.callback = callback;
      this.errorCode = errorCode;
   }

   @Override
   public final void run() {
      // The listener is compared by identity, so a newer registration that has already replaced
      // this one is left in place.
      if (activity.registrationListener == this.listener) {
         activity.registrationListener = null;
      }

      callback.error("advertising_failed", "NSD error " + errorCode, null);
   }
}
