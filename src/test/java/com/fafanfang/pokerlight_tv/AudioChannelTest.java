/*
 * Drives the audio method channel of a started MainActivity through the Dart helper. It checks the
 * replies, the VoiceTestPlayer fields, the Robolectric shadows of MediaPlayer, AudioTrack and
 * AudioManager, and the events that reach Dart in dart.received. Fixtures are silent 16-bit WAV
 * files built in memory and written to a temporary folder. Posted main-looper tasks run only when
 * a test idles the looper, so completion, failures and the 200 s test timeout happen at chosen
 * points. PcmCacheTask and MediaUtils.writeWavFile are also run directly to pin down generation
 * filtering, the PCM cache header rules and the resampled output.
 */
package com.fafanfang.pokerlight_tv;

import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import app.audio.PcmCacheTask;
import app.audio.VoiceTestPlayer;
import app.media.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
public class AudioChannelTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Dart dart;
    VoiceTestPlayer player;
    String stereo;
    String mono;

    @Before
    public void setUp() throws Exception {
        dart = new Dart();
        // audioSession caches the player, so every later call returns this same instance.
        player = dart.activity.audioSession();
        // Both fixtures last 100 ms: 4410 stereo frames at 44.1 kHz and 2205 mono frames at 22.05
        // kHz, which is where the durationMs of 100 in testStatus comes from.
        stereo = file(wav(44100, 2, 4410));
        mono = file(wav(22050, 1, 2205));
    }

    /**
     * Builds a 44-byte PCM WAV header followed by frames * channels * 2 zero bytes; e.g.
     * wav(44100, 2, 4410) has a 17640-byte data chunk, a RIFF size of 36 + 17640 = 17676 and a
     * byte rate of 176400.
     */
    static byte[] wav(int rate, int channels, int frames) {
        int size = frames * channels * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2))
                .putShort((short) 16).put("data".getBytes()).putInt(size);
        return b.array();
    }

    /**
     * Returns the path of a new temporary file holding bytes; the folder rule removes it after the
     * test.
     */
    String file(byte[] bytes) throws IOException {
        File f = tmp.newFile();
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    Object play(String path, String mode, int volume) throws Exception {
        Start.describeMedia(Map.of("path", path));
        return dart.call("audio", "play", "path", path, "mode", mode, "volume", volume);
    }

    Object call(String method, Object... args) {
        return dart.call("audio", method, args);
    }

    /**
     * Null when the id is not the current or last test, as getReport decides.
     */
    Map<?, ?> status(String id) {
        return (Map<?, ?>) call("testStatus", "id", id);
    }

    /**
     * Advances the main looper's clock by the given seconds and runs each posted task that falls
     * due, such as a test timeout.
     */
    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void root() {
        File root = new File((String) call("root"));
        assertTrue(root.isDirectory());
        assertEquals(new File(dart.activity.getFilesDir(), "pokerlight_resources"), root);
    }

    @Test
    public void capabilities() {
        assertEquals(Map.of("voiceTest", 1), call("capabilities"));
    }

    @Test
    public void play() throws Exception {
        // A null reply means play was accepted; the player prepares asynchronously, so the STARTED
        // check comes only after the wait.
        assertNull(play(stereo, "standard", 80));
        Start.waitFor(50);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.mediaPlayer).getState());
        // Volume percent 80 becomes 0.8 through playFile's clamp to 0..100 and division by 100.
        assertEquals(0.8f, shadowOf(player.mediaPlayer).getLeftVolume(), 0);
        assertNull(play(mono, "pcm", 80));
        Start.waitFor(0);
        // playFile releases the previous player before starting, so switching to pcm leaves
        // mediaPlayer null.
        assertNull(player.mediaPlayer);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.audioTrack.getPlayState());
        // The pcm conversion leaves exactly one cached file in this cache subdirectory.
        assertEquals(1, new File(dart.activity.getCacheDir(), "voice-pcm-v1").list().length);
        // playFile throws FileNotFoundException for a path that is not a file, and the reply
        // carries that message under audio_error.
        assertEquals("error audio_error: Audio file not found: /no.wav", play("/no.wav", "pcm", 80));
        // No test is running and nothing failed asynchronously, so no event reached Dart.
        assertEquals(List.of(), dart.received);
    }

    @Test
    public void volume() throws Exception {
        play(stereo, "standard", 50);
        Start.waitFor(50);
        // Out-of-range values are expected to clamp: 150 to 1.0 and -5 to 0.0, on the field and on
        // both channels of the playing player.
        call("volume", "volume", 150);
        assertEquals(1f, shadowOf(player.mediaPlayer).getLeftVolume(), 0);
        call("volume", "volume", -5);
        assertEquals(0f, player.volume, 0);
        assertEquals(0f, shadowOf(player.mediaPlayer).getRightVolume(), 0);
    }

    @Test
    public void stop() throws Exception {
        play(stereo, "standard", 50);
        // The shadow is taken first because stop nulls player.mediaPlayer; END shows the player
        // was released, not only stopped.
        ShadowMediaPlayer shadow = shadowOf(player.mediaPlayer);
        assertNull(call("stop"));
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
        play(mono, "pcm", 50);
        call("stop");
        // The conversion worker was started before stop; even after the wait no AudioTrack may
        // come from it.
        Start.waitFor(1000);
        assertNull(player.audioTrack);
        assertEquals(List.of(), dart.received);
    }

    @Test
    public void testStart() {
        // language is not sent and is expected as zh in the returned state.
        assertEquals(Map.of("id", "t", "mode", "pcm", "language", "zh", "state", "started"), call("testStart", "id", "t", "mode", "pcm"));
        assertEquals("error audio_error: Missing mode", call("testStart", "id", "t"));
    }

    /** Both modes record playing with the clip's duration, then completed and a testFinished event. */
    @Test
    public void testStatus() throws Exception {
        // The mode name doubles as the test id, so each pass starts a new test that replaces the
        // last one.
        for (String mode : new String[]{"pcm", "standard"}) {
            call("testStart", "id", mode, "mode", mode);
            play(mode.equals("pcm") ? mono : stereo, mode, 70);
            Start.waitFor(50);
            assertEquals("playing", status(mode).get("state"));
            assertEquals(100, ((Number) status(mode).get("durationMs")).intValue());
            Start.waitFor(1000);
            assertEquals("completed", status(mode).get("state"));
            // testFinished is sent by updateState once the state reaches completed.
            assertEquals("testFinished " + mode, dart.received.get(dart.received.size() - 1));
        }
        // One event per test and no playbackError.
        assertEquals(2, dart.received.size());
        assertNull(status("other"));
    }

    @Test
    public void testStop() throws Exception {
        call("testStart", "id", "t", "mode", "standard");
        play(stereo, "standard", 70);
        Start.waitFor(50);
        // cancel marks the state cancelled without calling onFinished; isActive is then false, so
        // updateState ignores later states, and the wait confirms no event arrives.
        assertEquals("cancelled", ((Map<?, ?>) call("testStop", "id", "t")).get("state"));
        assertNull(player.mediaPlayer);
        Start.waitFor(2000);
        assertEquals(List.of(), dart.received);
    }

    /** A file that holds no audio, or a lost focus on the current player, fails the running test. */
    @Test
    public void playbackFails() throws Exception {
        File text = tmp.newFile("x.wav");
        Files.writeString(text.toPath(), "no audio");
        call("testStart", "id", "t", "mode", "standard");
        // The failure comes later from asynchronous preparation, so play itself replies null.
        assertNull(play(text.getPath(), "standard", 70));
        Start.waitFor(50);
        assertEquals("failed", status("t").get("state"));
        // fail calls updateState before onError, so testFinished precedes playbackError; the
        // message names the file and the player's what and extra codes.
        assertEquals(List.of("testFinished t", "playbackError Audio playback failed (x.wav): what=1, extra=-1010"), dart.received);
        call("testStart", "id", "u", "mode", "standard");
        play(stereo, "standard", 70);
        Start.waitFor(50);
        // Hands focus change -1 to the listener of the most recent focus request.
        shadowOf(dart.activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener.onAudioFocusChange(-1);
        assertEquals("Audio focus lost: -1", status("u").get("error"));
        assertNull(player.mediaPlayer);
    }

    @Test
    public void remoteKey() {
        // Keys are recorded on the first child of the content view, which is given focus here.
        View view = ((ViewGroup) dart.activity.findViewById(android.R.id.content)).getChildAt(0);
        List<String> keys = new ArrayList<>();
        view.setFocusable(true);
        view.requestFocus();
        view.setOnKeyListener((v, code, event) -> keys.add(event.getAction() + ":" + code));
        assertEquals(true, call("remoteKey", "key", "ok"));
        // ok arrives as a down then an up (actions 0 and 1) of key code 23,
        // KeyEvent.KEYCODE_DPAD_CENTER.
        assertEquals(List.of("0:23", "1:23"), keys);
        assertEquals("error audio_error: Invalid remote key", call("remoteKey", "key", "back"));
        ((ShadowViewRootImpl) Shadow.extract(dart.activity.getWindow().getDecorView().getParent())).callWindowFocusChanged(false);
        // After the window loses focus, remoteKey answers false and dispatches nothing, so keys
        // still holds two entries.
        idle(0);
        assertEquals(false, call("remoteKey", "key", "up"));
        assertEquals(2, keys.size());
    }

    @Test
    public void openSettings() {
        assertEquals(true, call("openSettings"));
        Intent intent = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + dart.activity.getPackageName(), intent.getDataString());
    }

    /** Bytes and errors of an older request are dropped; a current error fails. */
    @Test
    public void staleGenerationDropped() {
        // The player is at generation 5, so tasks carrying 4 belong to an older request.
        player.generation = 5;
        // A stale WAV payload (0) and a stale exception (1) are both dropped: no track and no
        // event.
        new PcmCacheTask(player, 4, wav(44100, 2, 10), 0).run();
        new PcmCacheTask(player, 4, new IOException("x"), 1).run();
        assertNull(player.audioTrack);
        assertEquals(List.of(), dart.received);
        // A current-generation error goes through fail; with no test active updateState does
        // nothing, so only playbackError reaches Dart.
        new PcmCacheTask(player, 5, new IOException("x"), 1).run();
        assertEquals(List.of("playbackError PCM conversion failed: x"), dart.received);
    }

    /** Only a 44-byte 16-bit stereo 44.1 kHz header with a matching whole-frame data size plays. */
    @Test
    public void pcmHeaderChecks() {
        // Each row is {offset, value, width}: width 4 writes an int, 2 a short. Rows alter the
        // RIFF tag, the fmt tag, the fmt chunk size (18), the format code (3), the channel count
        // (1), the sample rate (48000), the block align (2), the bit depth (8), the data tag, and
        // the data size (36 against the 40 bytes present).
        int[][] bad = {{0, 0x58464952, 4}, {12, 0, 4}, {16, 18, 4}, {20, 3, 2}, {22, 1, 2}, {24, 48000, 4},
                {32, 2, 2}, {34, 8, 2}, {36, 0, 4}, {40, 36, 4}, {40, 42, 0}};
        for (int[] m : bad) {
            // Width 0 grows the 84-byte base to 86 bytes and then falls through to the int write,
            // so the data size of 42 matches the bytes present but is not a whole number of 4-byte
            // frames.
            ByteBuffer b = ByteBuffer.wrap(Arrays.copyOf(wav(44100, 2, 10), m[2] == 0 ? 86 : 84)).order(LITTLE_ENDIAN);
            if (m[2] == 2) b.putShort(m[0], (short) m[1]); else b.putInt(m[0], m[1]);
            dart.received.clear();
            new PcmCacheTask(player, player.generation, b.array(), 0).run();
            assertEquals(List.of("playbackError PCM direct preparation failed: Invalid PCM cache format"), dart.received);
            assertNull(player.audioTrack);
        }
        // The unaltered 10-frame file plays, which shows that each refusal above comes from its
        // altered field.
        new PcmCacheTask(player, player.generation, wav(44100, 2, 10), 0).run();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.audioTrack.getPlayState());
    }

    /** Output is 44.1 kHz 16-bit stereo, interpolated, mono duplicated, floats clipped; bad input is refused. */
    @Test
    public void writeWavFile() throws Exception {
        File out = tmp.newFile();
        // 100 ms of 48 kHz stereo becomes 4410 frames at 44.1 kHz: 44 + 4410 * 4 = 17684 bytes.
        MediaUtils.writeWavFile(new byte[4800 * 4], 48000, 2, false, out);
        assertEquals(44 + 4410 * 4, out.length());
        // Two mono samples, 0 and 1000 in little-endian order, at 22.05 kHz become four 44.1 kHz
        // frames: 0, the midpoint 500, 1000, and 1000 again for the last frame, each written to
        // both channels.
        MediaUtils.writeWavFile(new byte[]{0, 0, (byte) 0xe8, 3}, 22050, 1, false, out);
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(LITTLE_ENDIAN);
        assertArrayEquals(Arrays.copyOf(wav(44100, 2, 4), 44), Arrays.copyOf(b.array(), 44));
        short[] samples = new short[8];
        b.position(44);
        b.asShortBuffer().get(samples);
        assertArrayEquals(new short[]{0, 0, 500, 500, 1000, 1000, 1000, 1000}, samples);
        // Float input: 2.0 clips to 32767 on both channels and NaN becomes 0.
        MediaUtils.writeWavFile(ByteBuffer.allocate(8).order(LITTLE_ENDIAN).putFloat(2f).putFloat(Float.NaN).array(), 44100, 1, true, out);
        b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(LITTLE_ENDIAN);
        assertEquals(List.of((short) 32767, (short) 32767, (short) 0), List.of(b.getShort(44), b.getShort(46), b.getShort(48)));
        // 1,440,000 samples at 8 kHz are 180 s, the longest accepted input: 180 * 44100 frames * 4
        // bytes + 44 = 31,752,044.
        MediaUtils.writeWavFile(new byte[2 * 1_440_000], 8000, 1, false, out);
        assertEquals(31_752_044, out.length());
        // Refused: rates 7999 and 192001, 0 and 3 channels, empty data, 6 bytes of 16-bit stereo
        // (one and a half frames), a single 96 kHz sample, and one sample past 180 s at 8 kHz.
        Object[][] bad = {{4, 7999, 1}, {4, 192001, 1}, {4, 44100, 0}, {6, 44100, 3}, {0, 44100, 1}, {6, 44100, 2},
                {2, 96000, 1}, {2 * 1_440_001, 8000, 1}};
        for (Object[] c : bad) {
            assertThrows(IllegalArgumentException.class,
                    () -> MediaUtils.writeWavFile(new byte[(int) c[0]], (int) c[1], (int) c[2], false, out));
        }
    }

    /** A test's timeout fails only that test, 200 s after it started. */
    @Test
    public void timeoutOnlyForSameId() {
        call("testStart", "id", "a", "mode", "pcm");
        idle(100);
        // a started at 0 s and b starts at 100 s; at 200 s a's timeout fires, but its id no longer
        // matches, so b stays started.
        call("testStart", "id", "b", "mode", "pcm");
        idle(100);
        assertEquals("started", status("b").get("state"));
        assertEquals(List.of(), dart.received);
        // At 300 s, 200 s after b started, b fails: fail records the error and reports
        // testFinished before playbackError.
        idle(100);
        assertEquals(Map.of("id", "b", "mode", "pcm", "language", "zh", "state", "failed", "error", "Voice test timed out"), status("b"));
        assertEquals(List.of("testFinished b", "playbackError Voice test timed out"), dart.received);
    }

    @Test
    public void volumeDuringTest() throws Exception {
        play(stereo, "standard", 40);
        Start.waitFor(50);
        call("testStart", "id", "t", "mode", "standard");
        // The new volume reaches the player that was already playing, although the test started
        // after it.
        assertNull(call("volume", "volume", 90));
        assertEquals(0.9f, shadowOf(player.mediaPlayer).getLeftVolume(), 0);
    }
}
