/*
 * Runs one step of a cached-PCM playback pipeline for the voice test player, chosen by kind. Kind
 * 2 hashes the source audio with SHA-256, decodes it once into a WAV cache entry named by that
 * hash, and posts the bytes to the owner's main handler as a kind 0 task, or the error as a kind 1
 * task. Kind 0 checks the WAV header, loads the samples into a static AudioTrack, takes audio
 * focus, starts playback and schedules a PlaybackMonitor. Kinds 0 and 1 drop their work when the
 * owner's generation no longer matches the one captured at creation.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.SystemClock;

import app.media.util.MediaUtils;
import common.Dispatcher;
import text.TextCharsets;
import tuple.KeyValue;
import util.HexUtils;
import util.MapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public final class PcmCacheTask implements Runnable {
    public final Object payload;
    public final Object owner;
    public final int generation;
    public final int kind;

    /**
     * Builds the cache-building step for a source file; the generation travels on to the tasks it
     * posts.
     */
    public PcmCacheTask(File cacheFile, VoiceTestPlayer owner, int generation) {
        this.kind = 2;
        this.payload = cacheFile;
        this.owner = owner;
        this.generation = generation;
    }

    /**
     * General form used to post results; the payload type must match the kind: byte[] for 0,
     * Exception for 1, File for 2.
     */
    public PcmCacheTask(Object owner, int generation, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
        this.payload = payload;
    }

    @Override
    public void run() {
        // 0: play cached PCM bytes, 1: report a conversion error, 2: build the PCM cache, other: dispatch the payload
        switch (kind) {
            case 0: {
                VoiceTestPlayer owner = (VoiceTestPlayer) this.owner;
                byte[] payload = (byte[]) this.payload;
                // A newer request started after this task was posted, so its bytes are discarded
                // without touching the player.
                if (owner.generation != generation) {
                    return;
                }
                try {
                    ByteBuffer wav = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                    // Samples follow the fixed 44-byte header; a 176444-byte file holds 176400
                    // sample bytes, one second of audio.
                    int pcmLength = payload.length - 44;
                    Charset charset = TextCharsets.DEFAULT;
                    // Only a 44-byte header for 16-bit stereo PCM at 44100 Hz is accepted
                    if (!new String(payload, 0, 4, charset).equals("RIFF")
                            || !new String(payload, 8, 8, charset).equals("WAVEfmt ")
                            || wav.getInt(16) != 16
                            || wav.getShort(20) != 1
                            || wav.getShort(22) != 2
                            || wav.getInt(24) != 44100
                            || wav.getShort(32) != 4
                            || wav.getShort(34) != 16
                            || !new String(payload, 36, 4, charset).equals("data")
                            || wav.getInt(40) != pcmLength
                            || pcmLength % 4 != 0) {
                        // Any mismatch, including a data size that disagrees with the file length
                        // or is not whole 4-byte frames, lands in the catch below.
                        throw new IllegalStateException("Invalid PCM cache format");
                    }

                    // Static mode with a buffer of exactly pcmLength bytes, so the whole clip is
                    // written once before play.
                    AudioTrack track = new AudioTrack(
                            AudioManager.STREAM_MUSIC,
                            44100,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            pcmLength,
                            AudioTrack.MODE_STATIC
                    );
                    // Stored before the checks that can throw, so the owner already refers to this
                    // track when fail runs.
                    owner.audioTrack = track;
                    if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                        throw new IllegalStateException("AudioTrack initialization failed");
                    }
                    if (track.write(payload, 44, pcmLength) != pcmLength) {
                        throw new IllegalStateException("AudioTrack incomplete write");
                    }
                    if (track.setVolume(owner.volume) != AudioTrack.SUCCESS) {
                        throw new IllegalStateException("AudioTrack volume failed");
                    }
                    // Passes the label "legacy" where PreparedListener passes a file path.
                    if (!owner.requestFocus(track, "legacy")) {
                        throw new IllegalStateException("Audio focus denied");
                    }
                    // The focus request runs owner code, so play only if the owner still holds
                    // this track afterwards.
                    if (owner.audioTrack == track) {
                        track.play();
                        // 176400 bytes per second: 44100 frames of 4 bytes
                        long durationMs = pcmLength * 1000L / 176400L;
                        if (owner.isActive()) {
                            owner.testState = MapUtils.plus(owner.testState, MapUtils.mapOf(new KeyValue[]{
                                    new KeyValue("state", "playing"),
                                    new KeyValue("durationMs", durationMs),
                                    new KeyValue("backend", "AudioTrack"),
                                    new KeyValue("sampleRate", 44100)}));
                        }
                        // Allows the clip length plus 5 seconds; for a one-second clip the monitor
                        // gives up 6000 ms from now.
                        long deadline = SystemClock.elapsedRealtime() + durationMs + 5000L;
                        owner.timeoutTask = new PlaybackMonitor(owner, track, pcmLength, deadline);
                        // First progress check after 100 ms; the monitor reposts itself until it
                        // finishes.
                        owner.mainHandler.postDelayed(owner.timeoutTask, 100L);
                    }
                } catch (Exception error) {
                    owner.fail("PCM direct preparation failed: " + error.getMessage());
                }
                return;
            }
            case 1: {
                VoiceTestPlayer owner = (VoiceTestPlayer) this.owner;
                Exception error = (Exception) payload;
                if (owner.generation == generation) {
                    owner.fail("PCM conversion failed: " + error.getMessage());
                }
                return;
            }
            case 2: {
                File sourceFile = (File) payload;
                VoiceTestPlayer owner = (VoiceTestPlayer) this.owner;
                Handler mainHandler = owner.mainHandler;
                File tempFile = null;
                try {
                    // Hashing the content means identical audio reuses one cache entry whatever
                    // the source file is called.
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    try (FileInputStream input = new FileInputStream(sourceFile)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while (true) {
                            // Checked before each 8 KB read so an interrupted thread stops hashing
                            // promptly.
                            if (Thread.currentThread().isInterrupted()) {
                                throw new IllegalStateException("Conversion cancelled");
                            }
                            read = input.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            digest.update(buffer, 0, read);
                        }
                    }

                    File cache = new File(owner.context.getCacheDir(), "voice-pcm-v1");
                    if (!cache.isDirectory() && !cache.mkdirs()) {
                        throw new IllegalStateException("PCM cache unavailable");
                    }
                    // The entry name is the digest joined as hex by HexFormatter, plus ".wav".
                    File outputFile = new File(cache, HexUtils.join(digest.digest(), new HexFormatter()) + ".wav");
                    // Decode only when no usable entry exists; a file of 44 bytes or less holds at
                    // most a header, so it is rebuilt.
                    if (!outputFile.isFile() || outputFile.length() <= 44L) {
                        // Decoding goes to a temporary file in the same directory and is renamed
                        // afterwards, so a partial decode never appears under the final name.
                        tempFile = File.createTempFile("converting-", ".tmp", cache);
                        MediaUtils.decodeAudioToWav(sourceFile, tempFile);
                        // Checked again after decoding so a cancelled conversion does not publish
                        // its output.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new IllegalStateException("Conversion cancelled");
                        }
                        if (!tempFile.renameTo(outputFile)) {
                            throw new IllegalStateException("PCM cache save failed");
                        }
                    }

                    long length = outputFile.length();
                    // Needs at least a header plus one 4-byte frame; the largest accepted size,
                    // 31752044, is 44 + 180 × 176400, three minutes of audio.
                    if (length < 48L || length >= 31752045L) {
                        throw new IllegalStateException("Invalid PCM cache size");
                    }
                    byte[] bytes = MediaUtils.readFileBytes(outputFile);
                    // The bytes go back to the main handler as a kind 0 task with the same
                    // generation.
                    mainHandler.post(new PcmCacheTask(owner, generation, bytes, 0));
                } catch (Exception error) {
                    // Errors are reported on the main handler as kind 1, and any leftover
                    // temporary file is removed.
                    mainHandler.post(new PcmCacheTask(owner, generation, error, 1));
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                } catch (Throwable error) {
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    throw error;
                }
                return;
            }
            default: {
                ((Dispatcher) owner).listener.dispatch(generation, payload);
                return;
            }
        }
    }
}
