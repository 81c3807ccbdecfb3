/*
 * Creates a VoiceTestPlayer wired to two VoiceEventHandlers: type 0 for playback errors and type 1
 * for finished tests.
 */
package app.audio;

import com.fafanfang.pokerlight_tv.MainActivity;

public final class VoiceServiceFactory implements e0.a_2 {
   public final MainActivity activity;

   public VoiceServiceFactory(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final Object a() {
      return new VoiceTestPlayer(activity, new VoiceEventHandler(activity, 0), new VoiceEventHandler(activity, 1));
   }
}
