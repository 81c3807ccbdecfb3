/*
 * Runs engine-side helpers on their own under Robolectric, and each test checks the visible result
 * of one group. The groups are the spans SpannedText builds, its set comparison, its two-column
 * table view with row removal, the library path and the log that waits for an engine link,
 * DispatchTask kinds, PlatformCompat wrappers over platform APIs, and small utilities. Results
 * gather in the seen list and are compared as one string where order matters.
 */
package com.fafanfang.pokerlight_tv;

import static org.junit.Assert.*;

import android.content.Context;
import android.media.*;
import android.text.style.*;
import app.audio.*;
import io.flutter.view.l_2;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import ui.text.SpannedText;

@RunWith(RobolectricTestRunner.class)
public class EngineSideTest {
    final Context app = RuntimeEnvironment.getApplication();
    final List<Object> seen = new ArrayList<>();

    @Test
    public void spannedText() {
        var t = new SpannedText();
        // With no text set, toSpannable returns null.
        assertNull(t.toSpannable());
        t.text = "hello world";
        t.spans = List.of(new l_2(0, 5, l_2.Type.SPELLOUT), new io.flutter.view.j_2(6, 11, "fr-FR"));
        t.link = "https://x";
        t.language = "de";
        var s = t.toSpannable();
        for (Object o : s.getSpans(0, 11, Object.class)) {
            seen.add(s.getSpanStart(o) + "-" + s.getSpanEnd(o) + " " + (o instanceof LocaleSpan l ? l.getLocale()
                    : o instanceof TtsSpan tts ? tts.getType() : ((URLSpan) o).getURL()));
        }
        // Spans come back in this order: a verbatim TtsSpan for the spell-out range, a fr_FR
        // LocaleSpan, then whole-text spans for the link and the language.
        assertEquals("[0-5 android.type.verbatim, 6-11 fr_FR, 0-11 https://x, 0-11 de]", seen.toString());
        // setsEqual is true only for sets with the same elements; a list, a null element or
        // elements of another type give false, the last without a ClassCastException escaping from
        // the TreeSet.
        assertTrue(SpannedText.setsEqual(Set.of(1, 2), Set.of(2, 1)));
        assertFalse(SpannedText.setsEqual(Set.of(1, 2), Set.of(1)));
        assertFalse(SpannedText.setsEqual(Set.of(1), List.of(1)));
        assertFalse(SpannedText.setsEqual(Set.of(1), Collections.singleton(null)));
        assertFalse(SpannedText.setsEqual(new TreeSet<>(Set.of(1)), Set.of("a")));
    }

    @Test
    public void table() {
        var table = new data.Table(new Object[] {"a0", "a1", "b0", "b1", "c0", "c1"}, 3);
        var t = new SpannedText(table);
        // Row 2, column 1 is flat cell 2 * 2 + 1 = 5.
        assertEquals("c1", t.getElement(2, 1));
        String[] big = {"x", "x", "x", "x"};
        // As with Collection.toArray, an array large enough is filled in place with a null after
        // the last row, while a smaller one is replaced by a new String[] of exactly three.
        assertSame(big, t.collectColumn(big, 0));
        assertArrayEquals(new String[] {"a0", "b0", "c0", null}, big);
        var made = t.collectColumn(new String[1], 1);
        assertArrayEquals(new String[] {"a1", "b1", "c1"}, made);
        assertEquals(String[].class, made.getClass());
        // acknowledge(1) has the effect of Table.markRead(1): cells 4 and 5 move to 2 and 3, size
        // drops to 2 and the freed tail is nulled.
        t.acknowledge(1);
        assertEquals(2, table.size);
        assertArrayEquals(new Object[] {"a0", "a1", "c0", "c1", null, null}, table.cells);
    }

    @Test
    @Config(qualifiers = "de")
    public void libraryAndLog() {
        var t = new SpannedText();
        t.spans = new ui.text.LibraryHandle();
        assertEquals(new java.io.File(app.getDir("lib", 0), "libflutter.so"), t.getLibraryFile(app));
        // Under the de locale the message must still read 1.5 1,234, and the first call, made
        // before link holds an Engine, adds nothing to the joined log.
        t.log("%.1f", 1.5);
        t.link = new engine.Engine();
        t.log("%.1f %,d", 1.5, 1234);
        assertEquals("1.5 1,234", org.robolectric.shadows.ShadowLog.getLogsForTag("flutter").stream().map(l -> l.msg).reduce("", String::concat));
    }

    @Test
    public void dispatchTask() {
        var jni = new io.flutter.embedding.engine.FlutterJNI();
        // Kind 1 is expected to leave the FlutterJNI font manager prefetched.
        new DispatchTask(1, new K.c_2(jni)).run();
        assertTrue(jni.fontManagerPrefetched);
        // Each row sets three fields of a fresh owner before a kind 2 task runs; the expected
        // event list and flag for each row are the first four entries of the final string.
        for (int[] c : new int[][] {{0, 0, 0}, {0, 1, 0}, {1, 0, 0}, {0, 1, 1}}) {
            var owner = new androidx.lifecycle.m();
            owner.a = c[0];
            owner.b = c[1];
            owner.c = c[2] == 1;
            new DispatchTask(2, owner).run();
            seen.add(owner.f.events + " " + owner.d);
        }
        // Kind 9 is expected to hand false to the given callback.
        new DispatchTask(9, (io.flutter.plugin.platform.k_2) seen::add).run();
        assertEquals("[[ON_PAUSE, ON_STOP] true, [] false, [ON_PAUSE] false, [ON_STOP] true, false]", seen.toString());
    }

    @Test
    public void platformCompat() {
        assertEquals("sRGB IEC61966-2.1", PlatformCompat.srgbColorSpace().getName());
        var request = PlatformCompat.pauseWhenDucked(PlatformCompat.newAudioFocusBuilder())
                .setOnAudioFocusChangeListener(f -> {}).build();
        // The request asks for transient focus that may duck, and pauses instead of ducking; 1
        // below is View.IMPORTANT_FOR_AUTOFILL_YES.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, request.getFocusGain());
        assertTrue(request.willPauseWhenDucked());
        assertEquals("en-us", PlatformCompat.languageRange("en-US").getRange());
        var view = new F.w_2(app);
        PlatformCompat.markImportantForAutofill(view);
        assertEquals(1, view.getImportantForAutofill());
        var manager = app.getSystemService(AudioManager.class);
        PlatformCompat.abandonAudioFocus(manager, request);
        // Abandoning hands the same request object to AudioManager.
        assertSame(request, Shadows.shadowOf(manager).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void dispatcherHexAndInsets() {
        var d = new common.Dispatcher();
        d.listener = (g, v) -> seen.add(g + " " + v);
        // With a Dispatcher, kind 3 hands generation 4 and the payload to its listener.
        new PcmCacheTask(d, 4, "pay", 3).run();
        assertEquals(List.of("4 pay"), seen);
        // Each byte becomes two lowercase hex digits of its unsigned value: -1 gives ff and 10
        // gives 0a.
        assertEquals("ff0a", new HexFormatter().i((byte) -1) + "" + new HexFormatter().i((byte) 10));
        var dart = new Dart();
        assertEquals(dart.activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets(),
                insets.WindowInsetsProvider.INSTANCE.getCurrentWindowInsets(dart.activity).insets);
    }
}
