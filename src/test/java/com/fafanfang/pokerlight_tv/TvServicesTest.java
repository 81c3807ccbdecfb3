/*
 * Checks the TV's identity, update and discovery channels through the Dart helper, whose call
 * returns a method's result or an "error code: message" string. setUp asks the update channel for
 * its cache folder, and update names tv-update.apk inside it. apk writes a minimal manifest and
 * runs aapt to package it, so the update tests need aapt and framework-res on the host. result
 * records replies for staleListener, noting errors delivered on the main looper.
 */
package com.fafanfang.pokerlight_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import app.audio.NsdRegistrationListener;
import app.media.util.MethodResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvServicesTest {
    static final String PKG = "com.fafanfang.pokerlight_tv";
    static final String MISMATCH = "error update_error: APK package or version mismatch";
    final Dart dart = new Dart();
    final MainActivity activity = dart.activity;
    /**
     * The shadow of this manager finds registered service infos by listener.
     */
    final NsdManager nsd = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
    final List<String> replies = new ArrayList<>();
    /**
     * Records each reply; an error gets " on main" when it arrives on the main looper.
     */
    final MethodResult result = new MethodResult() {
        public void success(Object value) {
            replies.add("ok");
        }

        public void error(String code, String message, Object details) {
            replies.add(code + ": " + message + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
        }

        public void notImplemented() {
        }
    };
    File updates;
    File update;

    @Before
    public void setUp() {
        updates = new File((String) dart.call("update", "cache"));
        update = new File(updates, "tv-update.apk");
    }

    /**
     * Writes a manifest with only package and versionCode to the cache dir, then packages it into
     * out; any non-zero aapt exit fails the test.
     */
    File apk(File out, String pkg, int build) throws Exception {
        File manifest = new File(activity.getCacheDir(), "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"" + build + "\"/>");
        // -f overwrites out, and -I links against the framework resources at that host path.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start().waitFor());
        return out;
    }

    /**
     * Sends the file's path with the package and build the caller claims for it.
     */
    Object install(File file, String pkg, int build) {
        return dart.call("update", "install", "path", file.getPath(), "packageName", pkg, "buildNumber", build);
    }

    /** read creates the id once and shows the stored number and the manifest's version. */
    @Test
    public void identity() {
        Map<?, ?> first = (Map<?, ?>) dart.call("identity", "read");
        // A fresh install reads number 0 before any setNumber.
        assertEquals(0, first.get("number"));
        assertEquals("1.0.0 (1)", first.get("version"));
        assertNull(dart.call("identity", "setNumber", "number", 7));
        Map<?, ?> second = (Map<?, ?>) dart.call("identity", "read");
        // The id is kept across reads, not made anew.
        assertEquals(first.get("id"), second.get("id"));
        assertEquals(7, second.get("number"));
    }

    /** Only 1..999 is stored; a refused number leaves the stored one. */
    @Test
    public void numberBounds() {
        assertNull(dart.call("identity", "setNumber", "number", 1));
        assertNull(dart.call("identity", "setNumber", "number", 999));
        // 0, 1000 and a missing number are refused with the same message.
        for (Object number : new Object[] {0, 1000, null}) {
            assertEquals("error invalid_number: Use a number from 1 to 999", dart.call("identity", "setNumber", "number", number));
        }
        // 999, the last accepted number, remains.
        assertEquals(999, ((Map<?, ?>) dart.call("identity", "read")).get("number"));
    }

    /** A newer build of this package in the updates folder goes to the installer with a read grant. */
    @Test
    public void update() throws Exception {
        // Asking for the cache path leaves the updates folder created under the cache dir.
        assertTrue(updates.isDirectory() && updates.getPath().endsWith("/cache/updates"));
        assertEquals(Map.of("packageName", PKG, "buildNumber", 1), dart.call("update", "identity"));
        // Build 2 is above the installed build 1, so install returns null and starts the
        // installer.
        assertNull(install(apk(update, PKG, 2), PKG, 2));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.getAction());
        // The APK is offered as a content URI under the package's .updates authority, not as a
        // file path.
        assertEquals("content://" + PKG + ".updates/updates/tv-update.apk", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** A file that is not tv-update.apk directly in the folder, no APK or another package's is refused. */
    @Test
    public void installRefusesFile() throws Exception {
        String path = "error update_error: Invalid APK path";
        // Wrong file name in the right folder.
        assertEquals(path, install(apk(new File(updates, "other.apk"), PKG, 2), PKG, 2));
        // Right name, but one folder above updates.
        assertEquals(path, install(apk(new File(updates.getParentFile(), "tv-update.apk"), PKG, 2), PKG, 2));
        // Six bytes that open like a ZIP local header but hold no archive.
        Files.write(update.toPath(), new byte[] {'P', 'K', 3, 4, 0, 0});
        assertEquals("error update_error: Invalid APK", install(update, PKG, 2));
        // A valid archive of another package while the caller claims this one.
        assertEquals(MISMATCH, install(apk(update, "com.other", 2), PKG, 2));
        // None of the refusals starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The caller's package and build must match the archive, whose build must be newer than the installed one. */
    @Test
    public void installRefusesBuild() throws Exception {
        // This package at build 1, the same as the installed build.
        apk(update, PKG, 1);
        // The caller's build disagrees with the archive's.
        assertEquals(MISMATCH, install(update, PKG, 2));
        // The caller's package disagrees with the archive's.
        assertEquals(MISMATCH, install(update, "com.other", 1));
        // Package and build agree, so the newer-than-installed check gives its own message.
        assertEquals("error update_error: APK is not newer than installed version", install(update, PKG, 1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** start advertises the TV on port 14877 by default. */
    @Test
    public void discovery() {
        assertNull(dart.call("discovery", "start"));
        // The activity keeps the listener it registered, which the shadow uses to find the service
        // info.
        NsdServiceInfo info = shadowOf(nsd).getRegisteredServiceInfo(activity.registrationListener);
        assertEquals("PokerLight TV", info.getServiceName());
        assertEquals("_pokerlight._tcp.", info.getServiceType());
        assertEquals(14877, info.getPort());
    }

    /** A second start keeps the registration; after unregistration start registers anew on the given port. */
    @Test
    public void oneRegistrationAtATime() {
        dart.call("discovery", "start");
        NsdRegistrationListener first = activity.registrationListener;
        // While registered, start returns null but changes nothing, so port 9000 is not used yet.
        assertNull(dart.call("discovery", "start", "port", 9000));
        assertSame(first, activity.registrationListener);
        // Unregistering through the manager clears the activity's listener.
        nsd.unregisterService(first);
        assertNull(activity.registrationListener);
        assertNull(dart.call("discovery", "start", "port", 9000));
        assertEquals(9000, shadowOf(nsd).getRegisteredServiceInfo(activity.registrationListener).getPort());
    }

    /** A stale listener's failure or unregistration is answered on the UI thread and leaves the newer one. */
    @Test
    public void staleListener() throws Exception {
        dart.call("discovery", "start");
        NsdRegistrationListener current = activity.registrationListener;
        // A listener that the activity did not register, reporting to this test's result.
        NsdRegistrationListener old = new NsdRegistrationListener(activity, result);
        // The failure arrives on another thread, as binder callbacks do; its reply is only seen
        // after idle runs the main looper.
        Thread binder = new Thread(() -> old.onRegistrationFailed(new NsdServiceInfo(), 3));
        binder.start();
        binder.join();
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering the stale listener adds no reply.
        old.onServiceUnregistered(new NsdServiceInfo());
        assertEquals(List.of("advertising_failed: NSD error 3 on main"), replies);
        assertSame(current, activity.registrationListener);
        // A failure of the current listener, even with code 0, clears it.
        current.onRegistrationFailed(new NsdServiceInfo(), 0);
        assertNull(activity.registrationListener);
    }
}
