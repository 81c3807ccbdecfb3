/*
 * Receives NsdManager registration callbacks and moves each one onto the UI thread with
 * runOnUiThread. A failure runs AdvertisingFailureTask, a successful registration completes the
 * pending result with null, and unregistration clears the activity's listener if it is still this
 * one. Unregistration failures are ignored.
 */
package app.audio;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.fafanfang.pokerlight_tv.MainActivity;

import f0.g_2;

import app.media.util.MethodResult;

public final class NsdRegistrationListener implements NsdManager.RegistrationListener {
   public final MainActivity activity;
   public final MethodResult callback;

   public NsdRegistrationListener(MainActivity activity, MethodResult callback) {
      this.activity = activity;
      this.callback = callback;
   }

   @Override
   public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
      g_2.e(info, "info");
      // This listener is passed along so the task clears the activity field only for this
      // registration.
      activity.runOnUiThread(new AdvertisingFailureTask(activity, this, callback, errorCode));
   }

   @Override
   public void onServiceRegistered(NsdServiceInfo info) {
      g_2.e(info, "info");
      activity.runOnUiThread(new DispatchTask(0, callback));
   }

   @Override
   public void onServiceUnregistered(NsdServiceInfo info) {
      g_2.e(info, "info");
      activity.runOnUiThread(new UnregisterOrTimeoutTask(0, activity, this));
   }

   @Override
   public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) {
      g_2.e(info, "info");
   }
}
