/*
 * Replays a script of Dart-side calls against MainActivity and prints what the app does in reply.
 * run reads the file and skips blank and # lines. Each remaining call gets its JSON arguments
 * converted by toJava, its media described by describeMedia, then is sent to the engine. The main
 * looper is drained before the activities the call started are printed. Replies go through REPLY
 * and messages to Dart through the replaced engine callback, all on standard output.
 */
package com.fafanfang.pokerlight_tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;

import app.media.util.MethodResult;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ui.text.MethodCall;

/**
 * The start: launches MainActivity under Robolectric and plays the Dart side. Each line of the
 * file named by -Dcalls is `<channel> <method> <json arguments>`, `wait <ms>`, or `put <file> <path>`
 * (the Dart side saving a download); $CACHE stands for the app's cache folder. After each call
 * it prints the activities that the app started (action, data, type).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // setup drives the activity to resumed, then window focus is given as on a device.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        // Messages the app sends to Dart are printed instead of delivered.
        activity.engine.dart = (channel, call) -> System.out.println("to dart: " + channel + " " + call.method + " " + call.arguments);
        for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath())) {
            // $CACHE is replaced before splitting, and the limit of 3 keeps a JSON argument with
            // spaces in one part.
            String[] parts = line.trim().replace("$CACHE", activity.getCacheDir().getPath()).split("\\s+", 3);
            // A blank line trims to "", whose split yields a single empty part.
            if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (parts[0].equals("wait")) {
                waitFor(Long.parseLong(parts[1]));
                continue;
            }
            if (parts[0].equals("put")) {
                // Creates the destination's folders first and overwrites any file already there.
                new File(parts[2]).getParentFile().mkdirs();
                Files.copy(new File(parts[1]).toPath(), new File(parts[2]).toPath(), StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            // A call line without arguments sends null.
            Object arguments = toJava(new JSONTokener(parts.length > 2 ? parts[2] : "null").nextValue());
            describeMedia(arguments);
            activity.engine.send(parts[0], new MethodCall(parts[1], arguments), REPLY);
            // Runs what the call posted to the main looper, so its replies and started activities
            // are there before the next line.
            shadowOf(Looper.getMainLooper()).idle();
            // Takes every intent started since the last call, so each is printed once.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("to system: " + intent.getAction() + " " + intent.getDataString()
                        + (intent.getType() == null ? "" : " " + intent.getType()));
            }
        }
    }

    /**
     * Prints each reply indented under its call; error details are left out.
     */
    static final MethodResult REPLY = new MethodResult() {
        public void success(Object result) {
            System.out.println("  " + result);
        }

        public void error(String code, String message, Object details) {
            System.out.println("  error " + code + ": " + message);
        }

        public void notImplemented() {
            System.out.println("  not implemented");
        }
    };

    // Lets the conversion workers finish, then lets ms pass on the main looper.
    static void waitFor(long ms) throws InterruptedException {
        // Each live thread named voice-pcm is joined for up to ten seconds before time advances.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("voice-pcm")) {
                thread.join(10_000);
            }
        }
        // Moves the paused main looper's clock forward by ms, running tasks due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Tells Robolectric's media shadows what a WAV file named by "path" holds, as a device reads it;
    // any other file fails 1 ms into playback (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_UNSUPPORTED).
    static void describeMedia(Object arguments) throws Exception {
        // Only Map arguments whose path names an existing file are described; all others return
        // here.
        Object path = arguments instanceof Map ? ((Map<?, ?>) arguments).get("path") : null;
        File file = path == null ? null : new File((String) path);
        if (file == null || !file.isFile()) {
            return;
        }
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        DataSource source = DataSource.toDataSource((String) path);
        // A file shorter than a 44-byte WAV header, or whose first four bytes are not RIFF, gets
        // an error scheduled 1 ms into a 1000 ms playback.
        if (wav.limit() < 44 || wav.getInt(0) != 0x46464952) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 10);
            info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
            ShadowMediaPlayer.addMediaInfo(source, info);
            return;
        }
        // Channel count at byte 22 and sample rate at byte 24 are read as in a canonical WAV
        // header.
        int channels = wav.getShort(22);
        int rate = wav.getInt(24);
        // Chunks start after the 12-byte RIFF header; each is skipped by its 8-byte header plus
        // stated size until the data chunk.
        int offset = 12;
        while (wav.getInt(offset) != 0x61746164) {
            offset += 8 + wav.getInt(offset + 4);
        }
        byte[] samples = new byte[wav.getInt(offset + 4)];
        wav.position(offset + 8);
        wav.get(samples);
        // Duration in ms is data bytes × 1000 over the byte rate at offset 28: 88200 bytes at
        // 176400 bytes/s gives 500. The long multiply keeps large files from overflowing int.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) (samples.length * 1000L / wav.getInt(28)), 10));
        // The PCM is offered as one audio/raw track at the file's rate and channel count.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/raw", rate, channels), samples);
    }

    /**
     * Turns org.json values into HashMap, ArrayList and plain values recursively, with
     * JSONObject.NULL becoming null.
     */
    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
