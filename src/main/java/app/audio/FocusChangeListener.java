/*
 * Watches audio focus for one player object and fails the owning test player when focus is lost
 * while that object is still its current media player or audio track.
 */
package app.audio;

import android.media.AudioManager;

public final class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    public final VoiceTestPlayer owner;
    public final Object target;

    public FocusChangeListener(VoiceTestPlayer owner, Object target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Negative codes are the focus-loss variants, transient or permanent; gains are ignored.
        if (focusChange < 0) {
            if (owner.mediaPlayer == target || owner.audioTrack == target) {
                owner.fail("Audio focus lost: " + focusChange);
            }
        }
    }
}
