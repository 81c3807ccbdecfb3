/*
 * Forwards a VoiceTestPlayer event to the activity's channel. Type 0 logs the text as an error and
 * sends "playbackError"; any other type sends "testFinished" with the test id. Nothing is sent
 * while the channel is null, and the method always returns the value read from U.g_2.a.
 */
package app.audio;

import F.I_2;

import android.util.Log;

import com.fafanfang.pokerlight_tv.MainActivity;

import f0.g_2;

public final class VoiceEventHandler implements e0.l_2 {
   public final int type;
   public final MainActivity activity;

   public VoiceEventHandler(MainActivity activity, int type) {
      this.type = type;
      this.activity = activity;
   }

   @Override
   public final Object i(Object value) {
      U.g_2 unit = U.g_2.a;
      String text = (String) value;
      switch (this.type) {
         case 0: {
            g_2.e(text, "message");
            Log.e("PokerLightVoice", text);
            I_2 channel = activity.channel;
            if (channel != null) {
               channel.g("playbackError", text, null);
            }

            return unit;
         }
         default: {
            g_2.e(text, "id");
            I_2 channel = activity.channel;
            if (channel != null) {
               channel.g("testFinished", text, null);
            }

            return unit;
         }
      }
   }
}
