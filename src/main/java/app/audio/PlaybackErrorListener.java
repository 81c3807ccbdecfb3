/*
 * Reports a MediaPlayer error to the owning VoiceTestPlayer with the file name and the what and
 * extra codes. Errors from a player the owner no longer holds are ignored.
 */
package app.audio;

import android.media.MediaPlayer;

import java.io.File;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
   public final VoiceTestPlayer owner;
   public final File file;

   public PlaybackErrorListener(VoiceTestPlayer owner, File file) {
      this.owner = owner;
      this.file = file;
   }

   @Override
   public final boolean onError(MediaPlayer player, int what, int extra) {
      if (owner.mediaPlayer == player) {
         owner.fail("Audio playback failed (" + file.getName() + "): what=" + what + ", extra=" + extra);
      }

      // Returning true marks the error as handled, so MediaPlayer does not also call the
      // completion listener.
      return true;
   }
}
