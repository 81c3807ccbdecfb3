package app.audio;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import tuple.KeyValue;
import util.MapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * Plays announcement files, through MediaPlayer ("standard") or as cached PCM through AudioTrack
 * ("pcm"), and keeps the state of one voice test. Every member is used on the main thread.
 */
public final class VoiceTestPlayer {
   // A test fails if it has not finished by then: the 15 s decode budget, the 180 s clip cap and
   // the 5 s stall allowance.
   public static final long TEST_TIMEOUT_MS = 200_000L;

   public final Context context;
   public final Handler mainHandler = new Handler(Looper.getMainLooper());
   public final e0.l_2 onError;
   public final e0.l_2 onFinished;
   public MediaPlayer mediaPlayer;
   public AudioTrack audioTrack;
   public float volume = 0.7f;
   // The current or last test: id, mode, language, state and what playback added; null before
   // the first test.
   public Map testState;
   // Bumped by each play request and cancel, so results of an older request are dropped.
   public int generation;
   // The PlaybackMonitor of the current track.
   public Runnable timeoutTask;
   private Thread worker;
   private AudioFocusRequest focusRequest;

   public VoiceTestPlayer(Context context, e0.l_2 onError, e0.l_2 onFinished) {
      this.context = context;
      this.onError = onError;
      this.onFinished = onFinished;
   }

   public void playFile(int volumePercent, String path, String mode) throws IOException {
      release();
      generation++;
      volume = Math.max(0, Math.min(100, volumePercent)) / 100f;
      File file = new File(path);
      if (!file.isFile()) {
         throw new FileNotFoundException("Audio file not found: " + path);
      }
      if (mode.equals("standard")) {
         MediaPlayer player = new MediaPlayer();
         mediaPlayer = player;
         player.setOnPreparedListener(new PreparedListener(this, path, file));
         player.setOnCompletionListener(new PlaybackCompletionListener(this));
         player.setOnErrorListener(new PlaybackErrorListener(this, file));
         player.setDataSource(path);
         player.setVolume(volume, volume);
         player.prepareAsync();
      } else if (mode.equals("pcm")) {
         worker = new Thread(new PcmCacheTask(file, this, generation), "voice-pcm");
         worker.start();
      } else {
         throw new IllegalArgumentException("Unknown audio mode: " + mode);
      }
   }

   public boolean requestFocus(Object target, String label) {
      AudioManager manager = context.getSystemService(AudioManager.class);
      AudioFocusRequest request = PlatformCompat.pauseWhenDucked(PlatformCompat.newAudioFocusBuilder())
              .setOnAudioFocusChangeListener(new FocusChangeListener(this, target), mainHandler)
              .build();
      if (manager.requestAudioFocus(request) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
         android.util.Log.w("VoiceTestPlayer", "Audio focus denied for " + label);
         return false;
      }
      focusRequest = request;
      return true;
   }

   // Stops and frees what plays, the monitor, the conversion worker and the audio focus.
   public void release() {
      if (timeoutTask != null) {
         mainHandler.removeCallbacks(timeoutTask);
         timeoutTask = null;
      }
      if (worker != null) {
         worker.interrupt();
         worker = null;
      }
      MediaPlayer player = mediaPlayer;
      mediaPlayer = null;
      if (player != null) {
         player.release();
      }
      AudioTrack track = audioTrack;
      audioTrack = null;
      if (track != null) {
         track.release();
      }
      if (focusRequest != null) {
         PlatformCompat.abandonAudioFocus(context.getSystemService(AudioManager.class), focusRequest);
         focusRequest = null;
      }
   }

   public void fail(String message) {
      updateState("failed", message);
      onError.i(message);
      release();
   }

   // Records a state of the active test; "completed" and "failed" end it and report its id.
   public void updateState(String state, String error) {
      if (!isActive()) {
         return;
      }
      testState = MapUtils.plus(testState, MapUtils.mapOf(new KeyValue[]{
              new KeyValue("state", state), new KeyValue("error", error)}));
      if (state.equals("completed") || state.equals("failed")) {
         onFinished.i(testState.get("id"));
      }
   }

   public boolean isActive() {
      if (testState == null) {
         return false;
      }
      Object state = testState.get("state");
      return !"completed".equals(state) && !"failed".equals(state) && !"cancelled".equals(state);
   }

   public void cancel() {
      generation++;
      release();
      if (isActive()) {
         testState = MapUtils.plus(testState, MapUtils.mapOf(new KeyValue[]{new KeyValue("state", "cancelled")}));
      }
   }

   public Map startTest(String id, String mode, String language) {
      testState = MapUtils.mapOf(new KeyValue[]{new KeyValue("id", id), new KeyValue("mode", mode),
              new KeyValue("language", language), new KeyValue("state", "started")});
      mainHandler.postDelayed(new UnregisterOrTimeoutTask(1, this, id), TEST_TIMEOUT_MS);
      return testState;
   }

   // The state of test id, or null when id is not the current or last test.
   public Map getReport(String id) {
      return testState != null && id.equals(testState.get("id")) ? testState : null;
   }
}
