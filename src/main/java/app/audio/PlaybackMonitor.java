/*
 * Polls a static AudioTrack every 100 ms on the owner's main handler until all written frames have
 * played, then marks the test completed and releases the owner, or fails it once the deadline
 * passes without completion.
 */
package app.audio;

import android.media.AudioTrack;
import android.os.SystemClock;

public final class PlaybackMonitor implements Runnable {
    public final VoiceTestPlayer owner;
    public final AudioTrack track;
    public final int byteLength;
    public final long deadlineMs;

    public PlaybackMonitor(VoiceTestPlayer owner, AudioTrack track, int byteLength, long deadlineMs) {
        this.owner = owner;
        this.track = track;
        this.byteLength = byteLength;
        this.deadlineMs = deadlineMs;
    }

    @Override
    public void run() {
        // Stops polling once the owner has dropped or replaced this track.
        if (owner.audioTrack != track) {
            return;
        }
        try {
            // The head position is an unsigned frame count; one frame is 4 bytes
            long head = track.getPlaybackHeadPosition() & 0xffffffffL;
            // byteLength holds whole 4-byte frames; 176400 bytes is 44100 frames.
            int totalFrames = byteLength / 4;
            if (head >= totalFrames) {
                owner.updateState("completed", null);
                owner.release();
            } else if (SystemClock.elapsedRealtime() >= deadlineMs) {
                // Reported through the catch below as a playback failure.
                throw new IllegalStateException("AudioTrack playback stalled");
            } else {
                owner.mainHandler.postDelayed(this, 100L);
            }
        } catch (Exception error) {
            owner.fail("PCM direct playback failed: " + error.getMessage());
        }
    }
}
