/*
 * Exercises the static helpers of MediaUtils under Robolectric, grouped by subject. The subjects
 * are distinguished names, context elements and continuations, streams and byte arrays, JSON and
 * reflection checks, bitmap rotation, image metadata and engine window setup. dn and value build
 * names from strings and read the first attribute back. metadata registers tracks with
 * Robolectric's media extractor shadow and then calls readImageMetadata on them.
 */
package com.fafanfang.pokerlight_tv;

import static app.media.util.MediaUtils.*;
import static org.junit.Assert.*;

import android.content.*;
import android.graphics.Bitmap;
import android.media.*;
import android.os.Bundle;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import metadata.ImageMetadata;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    /**
     * Application context Robolectric provides for each test; engineStart uses it for window and
     * metadata checks.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Parses a name string with the K0.c_2 constructor; the tests rely on malformed input throwing
     * a RuntimeException here.
     */
    static K0.c_2 dn(String s) {
        return new K0.c_2(s);
    }

    static String value(String s) {
        // Takes the first RDN (e[0]) and its i() entry, casts that entry's c to t0.A_2 and returns
        // the string from e(), so it only suits names whose first value has that class.
        return ((t0.A_2) dn(s).e[0].i().c).e();
    }

    /**
     * The cast to T is unchecked and erased, so a checked exception passes as T and can leave a
     * lambda that declares none; the Object return lets a call stand as a supplier's result.
     */
    static <T extends Throwable> Object sneak(Throwable t) throws T {
        throw (T) t;
    }

    /** The LAN certificate's CN (2.5.4.3) is a UTF8String. */
    @Test
    public void namesParseAndPrint() throws Exception {
        // Base64-decodes the certificate that the license channel's lanIdentity call returns
        // through the Dart helper.
        var cert = Base64.getDecoder().decode((String) ((Map<?, ?>) new Dart().call("license", "lanIdentity")).get("certificate"));
        assertTrue(new String(cert, "ISO-8859-1").contains("\6\3U\4\3\14/PokerLight-"));
        // Printing normalises: the quoted comma comes out escaped, OU's leading unescaped space is
        // dropped, the hex pairs read as UTF-8 give Aé, and the escaped trailing space stays
        // escaped.
        assertEquals("CN=Bob\\, Jr.,O=Acme\\, Inc,OU=Aé x\\ ,C=US", dn("CN=Bob\\, Jr.,O=\"Acme, Inc\",OU= \\41\\c3\\A9 x\\ ,C=US").toString());
        // A value starting with # is hex DER: 0c 03 is a three-byte UTF8String, here the bytes of
        // abc.
        assertEquals("abc", value("CN=#0c03616263"));
        assertEquals("#abc", value("CN=\\#abc"));
        // An escaped # stays a literal first character, and printing must escape it again or it
        // would read back as hex.
        assertEquals("CN=\\#abc", dn("CN=\\#abc").toString());
        // Holds every special character the escaper handles, plus a leading and a trailing space,
        // so it must survive escapeRdnValue and a parse unchanged.
        var v = " a,b+c\"d\\e;f<g=h>i ";
        assertEquals(v, value("CN=" + escapeRdnValue(new t0.g0_2(v.getBytes()))));
        var d = dn("E=a,C=US,DateOfBirth=19700101000000Z,CN=c");
        // Each of these four attribute types gives a different value class, in this order.
        assertEquals("[W_2, b0_2, j_2, g0_2]", Arrays.stream(d.e).map(r -> r.i().c.getClass().getSimpleName()).toList().toString());
        // DateOfBirth prints as # plus hex DER: 18 0f is a 15-byte GeneralizedTime.
        assertEquals("E=a,C=US,DateOfBirth=#180f31393730303130313030303030305a,CN=c", d.toString());
        // 64 characters is the longest CN accepted; the 65-character one below must throw.
        dn("CN=" + "a".repeat(64));
        // Over-long CN, country codes of three or one letters, cut or non-hex escapes, a missing
        // =, an empty string, odd hex digits, a trailing backslash and an unclosed quote.
        for (var bad : new String[] {"CN=" + "a".repeat(65), "C=USA", "C=U", "CN=a\\4", "CN=a\\4x", "CNabc", "", "CN=#0c016", "CN=a\\", "CN=\"abc"}) {
            // The input doubles as the assertion message, so a failure names the string that
            // parsed.
            assertThrows(bad, RuntimeException.class, () -> dn(bad));
        }
    }

    @Test
    public void namesCompare() {
        // Comparison ignores RDN order, letter case and runs of spaces, and treats an escaped
        // space as a plain one.
        assertTrue(rdnSetsEqual(dn("CN=A  B,O=C,C=US"), dn("C=US,O=c,CN=a\\ b")));
        // Hex and escaped forms compare equal to their plain text.
        assertTrue(rdnSetsEqual(dn("CN=a,O=b"), dn("CN=#0c0161,O=\\62")));
        // Values are matched per attribute type, not by position alone.
        assertFalse(rdnSetsEqual(dn("CN=a,O=b"), dn("CN=b,O=a")));
        assertFalse(rdnSetsEqual(dn("CN=a,O=b"), dn("CN=a")));
        // A repeated attribute is not collapsed, so {a, a} differs from {a, b}.
        assertFalse(rdnSetsEqual(dn("CN=a,CN=a"), dn("CN=a,CN=b")));
        // Trims, lowercases and collapses inner spaces: " A  B " gives "a b".
        assertEquals("a b", canonicalName(new t0.g0_2(" A  B ".getBytes())));
        // Pins the dotted forms of three identifiers held in oid and oids.
        assertEquals("1.2.410.200004.7.1.1.1 0.4.0.127.0.15.1.1.13.0 0.4.0.127.0.15.1.1.14.0",
                oid.ObjectIdentifiers.defaultUid.u() + " " + oids.ObjectIds.firstOid.u() + " " + oids.ObjectIds.secondOid.u());
    }

    record El(W.h_2<?> getKey) implements W.g_2 {}

    @Test
    public void contexts() {
        // Each anonymous subclass is a distinct key; a and a2 share k, while b has its own.
        W.h_2<El> k = new W.h_2<>() {};
        El a = new El(k), b = new El(new W.h_2<El>() {}), a2 = new El(k);
        var d = new m0.p_2() {};
        // ab is built with plus, abd with plusContexts, with d added between a and b.
        W.i_2 ab = a.plus(b), abd = plusContexts(plusContexts(a, d), b);
        // Adding W.j_2.b gives back the very same left-hand object.
        assertSame(ab, plusContexts(ab, W.j_2.b));
        // An element with an existing key replaces the earlier one: k now finds a2, and b stays
        // reachable.
        assertSame(a2, plusContexts(ab, a2).k(k));
        assertSame(b, plusContexts(ab, a2).k(b.getKey()));
        assertSame(W.j_2.b, getElement(a, k));
        assertSame(d, abd.k(W.e_2.b));
        Y.b_2 c = new Y.b_2(abd) {}, plain = new Y.b_2(ab) {};
        // With d in the context, interceptContinuation wraps c in an r0.h_2 that holds d as
        // dispatcher and c as continuation.
        var in = (r0.h_2) interceptContinuation(c);
        assertSame(d, in.dispatcher);
        assertSame(c, in.continuation);
        // A second call returns the same wrapper instead of a new one.
        assertSame(in, interceptContinuation(c));
        // A context without such an element gives the continuation back as is.
        assertSame(plain, interceptContinuation(plain));
        var e = new Exception();
        // wrapFailure's value makes throwIfFailed rethrow that exact exception, while any other
        // value, like "ok", passes.
        assertSame(e, assertThrows(Exception.class, () -> throwIfFailed(wrapFailure(e))));
        throwIfFailed("ok");
    }

    @Test
    public void streamsAndBytes() throws Exception {
        byte[] big = new byte[20000];
        // Seed 1 makes the 20000 bytes the same on every run.
        new Random(1).nextBytes(big);
        var out = new ByteArrayOutputStream();
        copyStream(new ByteArrayInputStream(big), out);
        assertArrayEquals(big, out.toByteArray());
        assertArrayEquals(big, readAllBytes(new ByteArrayInputStream(big)));
        // /proc/self/cmdline reports length 0 on Linux, so readFileBytes must read to end of
        // stream rather than trust File.length.
        File f = File.createTempFile("big", null), grows = new File("/proc/self/cmdline");
        Files.write(f.toPath(), big);
        assertArrayEquals(big, readFileBytes(f));
        assertArrayEquals(Files.readAllBytes(grows.toPath()), readFileBytes(grows));
        var fail = new IOException();
        Closeable bad = () -> {
            throw fail;
        };
        var cause = new Exception();
        // closeQuietly attaches the close failure to cause as suppressed; adding cause to itself
        // is skipped, since Throwable.addSuppressed rejects self-suppression, so only fail is
        // listed.
        closeQuietly(bad, cause);
        addSuppressedException(cause, cause);
        assertArrayEquals(new Throwable[] {fail}, cause.getSuppressed());
        // With no cause to attach to, the close failure is thrown.
        assertSame(fail, assertThrows(IOException.class, () -> closeQuietly(bad, null)));
        for (Throwable t : new Throwable[] {illegalState("m", fail), illegalArgument("m", fail), ioException("m", fail)}) {
            assertSame(fail, t.getCause());
        }
        // Reading past the source end pads with zeros: 1 to 5 over three bytes gives 2, 3, 0, 0.
        assertArrayEquals(new byte[] {2, 3, 0, 0}, copyOfRange(new byte[] {1, 2, 3}, 1, 5));
        // A start above the end throws, and the message gives both bounds.
        assertEquals("5 > 1", assertThrows(IllegalArgumentException.class, () -> copyOfRange(big, 5, 1)).getMessage());
        // Pins the sum for {1} and null at 515, so a change to either case's hash shows here.
        assertEquals(515, hashBytes(new byte[] {1}) + hashBytes(null));
        // Empty and one-zero arrays must differ, so the length counts and not only the content.
        assertNotEquals(hashBytes(new byte[0]), hashBytes(new byte[1]));
        assertTrue(cloneBytes(big) != big && Arrays.equals(big, cloneBytes(big)) && cloneBytes(null) == null);
        assertTrue(objectsEqual(null, null) && objectsEqual("a", new String("a")) && !objectsEqual("a", null));
        assertEquals("null java.lang.Integer", getClassNameOrNull(null) + " " + getClassNameOrNull(1));
    }

    @Test
    public void valuesAndReflection() throws Exception {
        // Ints, strings and null pass as is, arrays and lists become arrays, string-keyed maps
        // objects, enums their name; the record and the Integer-keyed map become null.
        assertEquals("[1,\"a\",null,[1,2],{\"k\":2},\"NEW\",null,null]", toJsonValue(Arrays.asList(1, "a", null,
                new int[] {1, 2}, Map.of("k", 2L), Thread.State.NEW, new El(null), Map.of(1, 2))).toString());
        // A top-level null becomes JSONObject.NULL, not Java null.
        assertSame(org.json.JSONObject.NULL, toJsonValue(null));
        // Primitives map to their box class, void to Void, and reference types to themselves.
        assertEquals(List.of(Integer.class, Void.class, String.class), List.of(boxedType(new f0.c_2(int.class)),
                boxedType(new f0.c_2(void.class)), boxedType(new f0.c_2(String.class))));
        assertTrue(returnTypeMatches(Object.class.getMethod("hashCode"), new f0.c_2(int.class)));
        // Matching is exact: hashCode returns int, so Integer does not match.
        assertFalse(returnTypeMatches(Object.class.getMethod("hashCode"), new f0.c_2(Integer.class)));
        // A null name, a false check and either reflection exception all give false; sneak lets
        // the checked ones out of the lambda.
        assertFalse(checkBooleanReflection(null, () -> false));
        assertFalse(checkBooleanReflection("m", () -> false));
        assertFalse(checkBooleanReflection("m", () -> sneak(new ClassNotFoundException())));
        assertFalse(checkBooleanReflection("m", () -> sneak(new NoSuchMethodException())));
        // Exactly three ReflectionGuard log entries come out of these four calls.
        assertEquals(3, ShadowLog.getLogsForTag("ReflectionGuard").size());
        // Any other exception propagates instead of becoming false.
        assertThrows(IllegalStateException.class, () -> checkBooleanReflection("m", () -> sneak(new IllegalStateException())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotateBitmaps() {
        // Each row is an orientation code, then width and height; the red top-left pixel must land
        // at (width-1, height-1), and the input must be recycled.
        for (int[] o : new int[][] {{2, 2, 1}, {7, 2, 1}, {4, 1, 2}, {5, 1, 2}}) {
            var in = Bitmap.createBitmap(o[1], o[2], Bitmap.Config.ARGB_8888);
            in.setPixel(0, 0, 0xffff0000);
            assertEquals(0xffff0000, rotateBitmap(in, o[0]).getPixel(o[1] - 1, o[2] - 1));
            assertTrue(in.isRecycled());
        }
        var in = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        // For these codes, 9 included, the input bitmap itself comes back.
        for (int o : new int[] {1, 3, 6, 8, 9}) {
            assertSame(in, rotateBitmap(in, o));
        }
        // A null bitmap gives null and one log line under ImageUtils.
        assertNull(rotateBitmap(null, 2));
        assertEquals(1, ShadowLog.getLogsForTag("ImageUtils").size());
    }

    /**
     * Adds one track per value to a source named by the value count, then reads a 4x3 raw image
     * and returns "width x height rotation"; calls with the same count add to the same source.
     */
    static String metadata(int... rotations) throws IOException {
        for (int r : rotations) {
            // 270 marks the one video track, and all other values are image tracks.
            var f = MediaFormat.createVideoFormat(r == 270 ? "video/avc" : "image/heic", 1, 1);
            // 0 leaves the rotation key out.
            if (r > 0) {
                f.setInteger("rotation-degrees", r);
            }
            ShadowMediaExtractor.addTrack(DataSource.toDataSource("/" + rotations.length), f, new byte[0]);
        }
        var x = new MediaExtractor();
        x.setDataSource("/" + rotations.length);
        var m = new ImageMetadata();
        m.rawWidth = 4;
        m.rawHeight = 3;
        readImageMetadata(m, x);
        return m.width + "x" + m.height + " " + m.rotation;
    }

    /** A video track (270) and later image tracks are skipped; 90 swaps the sides; no key is 0. */
    @Test
    public void imageMetadata() throws Exception {
        assertEquals("3x4 90", metadata(270, 90, 180));
        assertEquals("4x3 0", metadata(0));
    }

    @Test
    public void engineStart() throws Exception {
        var dart = new Dart();
        // Launching through Dart must leave the engine with exactly {320, 470, 1} as metrics.
        assertArrayEquals(new float[] {320, 470, 1}, dart.activity.engine.a_3.displayMetrics, 0);
        assertTrue(ShadowLog.getLogsForTag("GeneratedPluginsRegister").isEmpty());
        // findActivity unwraps nested ContextWrapper layers down to the activity.
        assertSame(dart.activity, findActivity(new ContextWrapper(new ContextWrapper(dart.activity))));
        var engine = new G.c_2();
        // Given the application context, a fresh engine's metrics stay null.
        updateWindowSize(app, engine);
        assertNull(engine.a_3.displayMetrics);
        assertFalse(hasContentSizingMetadata(app));
        var meta = new Bundle();
        meta.putBoolean("io.flutter.embedding.android.EnableContentSizing", true);
        // Sets the flag in the application metadata through the shadow package manager, which
        // flips the check's result.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertTrue(hasContentSizingMetadata(app));
    }
}
