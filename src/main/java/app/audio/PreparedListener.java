/*
 * Starts a MediaPlayer once it is prepared, provided it is still the owner's current player: it
 * requests audio focus, starts playback and records the playing state with the player's duration,
 * failing the owner with the file name if any step throws.
 */
package app.audio;

import android.media.MediaPlayer;

import tuple.KeyValue;
import util.MapUtils;

import java.io.File;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final String path;
    public final VoiceTestPlayer owner;
    public final File file;

    public PreparedListener(VoiceTestPlayer owner, String path, File file) {
        this.owner = owner;
        this.path = path;
        this.file = file;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Ignore callbacks from a player the owner has already replaced.
        if (owner.mediaPlayer != player) {
            return;
        }
        try {
            if (!owner.requestFocus(player, path)) {
                throw new IllegalStateException("Audio focus denied");
            }
            // Rechecked because the focus request runs owner code; a replaced player is not
            // started.
            if (owner.mediaPlayer == player) {
                player.start();
                if (owner.isActive()) {
                    owner.testState = MapUtils.plus(owner.testState, MapUtils.mapOf(new KeyValue[]{
                            new KeyValue("state", "playing"),
                            new KeyValue("durationMs", player.getDuration())}));
                }
            }
        } catch (Exception error) {
            // Failures from a player that is no longer current are dropped silently.
            if (owner.mediaPlayer == player) {
                owner.fail("Audio start failed (" + file.getName() + "): " + error.getMessage());
            }
        }
    }
}
