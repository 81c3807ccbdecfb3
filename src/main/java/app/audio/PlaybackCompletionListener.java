/*
 * When playback completes, marks the owning VoiceTestPlayer "completed" and releases it, but only
 * if the finished player is still the owner's current one.
 */
package app.audio;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
   public final VoiceTestPlayer owner;

   public PlaybackCompletionListener(VoiceTestPlayer owner) {
      this.owner = owner;
   }

   @Override
   public final void onCompletion(MediaPlayer player) {
      if (owner.mediaPlayer == player) {
         owner.updateState("completed", null);
         owner.release();
      }
   }
}
