/*
 * Routes platform-channel method calls to TV-side features, picking the feature set by the integer
 * channel fixed at construction: 0 handles audio playback, voice tests, simulated remote keys and
 * the settings screen; 1 keeps a device identity and number in shared preferences; 2 locates,
 * validates and launches an app update; any other value advertises the app through network service
 * discovery. Audio state lives in the object returned by activity.audioSession(), and the
 * advertising listener is stored on the activity so that repeated start calls do not register
 * twice. Channels 0 and 2 turn any thrown exception into an error reply carrying the exception
 * message.
 */
package app.audio

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import androidx.core.content.FileProvider
import app.media.channel.MethodCallHandler
import app.media.util.MethodResult
import com.fafanfang.pokerlight_tv.MainActivity
import java.io.File
import java.util.UUID
import ui.text.MethodCall

/**
 * Opens the system details screen for this app's package and reports true whenever startActivity
 * returns without throwing; if it throws, the exception reaches the caller, which on channel 0
 * becomes an audio_error reply.
 */
private fun MainActivity.openTvAppDetailsSettings(): Boolean = startActivity(
    Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:$packageName"),
    ),
).let { true }

class TvChannelHandler(
    val activity: MainActivity,
    val channel: Int,
) : MethodCallHandler {
    /**
     * Dispatches first on the channel number and then on the method name.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        when (channel) {
            // Missing arguments, wrong argument types and failures inside the session all surface
            // here as exceptions and are reported as audio_error.
            0 -> try {
                when (call.method) {
                    "root" -> result.success(File(activity.filesDir, "pokerlight_resources").also {
                        // mkdirs returns false for a directory that already exists, so it is only
                        // consulted when the directory is absent.
                        if (!it.exists() && !it.mkdirs()) {
                            throw IllegalStateException("Storage unavailable")
                        }
                    }.absolutePath)

                    "capabilities" -> result.success(mapOf("voiceTest" to 1))

                    "play" -> {
                        val session = activity.audioSession()
                        // Only the path is required; volume falls back to 70 and mode to
                        // "standard" when they are absent.
                        val audio = call.argument("path") as String?
                            ?: throw IllegalStateException("Missing audio")
                        val volume = call.argument("volume") as Int? ?: 70
                        session.playFile(
                            volume,
                            audio,
                            call.argument("mode") as String? ?: "standard",
                        )
                        result.success(null)
                    }

                    "volume" -> {
                        val session = activity.audioSession()
                        val percent = call.argument("volume") as Int? ?: 70
                        // Clamps the percentage and scales it to 0..1; for example 35 becomes
                        // 0.35, 150 becomes 1.0 and -5 becomes 0.0.
                        val normalizedVolume = percent.coerceIn(0, 100) / 100f
                        // The value is stored on the session and also pushed to whichever player
                        // objects currently exist; either of them may be null, so a missing one is
                        // skipped.
                        session.volume = normalizedVolume
                        session.mediaPlayer?.setVolume(normalizedVolume, normalizedVolume)
                        session.audioTrack?.setVolume(session.volume)
                        result.success(null)
                    }

                    "stop" -> {
                        activity.audioSession().cancel()
                        result.success(null)
                    }

                    "testStart" -> result.success(
                        activity.audioSession().startTest(
                            call.argument("id") as String? ?: throw IllegalStateException("Missing test id"),
                            call.argument("mode") as String? ?: throw IllegalStateException("Missing mode"),
                            call.argument("language") as String? ?: "zh",
                        ),
                    )

                    "testStatus" -> result.success(activity.audioSession().getReport(
                        call.argument("id") as String? ?: throw IllegalStateException("Missing test id"),
                    ))

                    "testStop" -> {
                        val session = activity.audioSession()
                        val id = call.argument("id") as String?
                            ?: throw IllegalStateException("Missing test id")
                        session.getReport(id)
                        // Cancels only a running session; the report sent back is fetched after
                        // any cancellation.
                        if (session.isActive) session.cancel()
                        result.success(session.getReport(id))
                    }

                    "remoteKey" -> {
                        // A null or unknown key name falls to the else branch and is reported as
                        // audio_error.
                        val keyName = call.argument("key") as String?
                        val eventCode = when (keyName) {
                            "up" -> KeyEvent.KEYCODE_DPAD_UP
                            "down" -> KeyEvent.KEYCODE_DPAD_DOWN
                            "left" -> KeyEvent.KEYCODE_DPAD_LEFT
                            "right" -> KeyEvent.KEYCODE_DPAD_RIGHT
                            "ok" -> KeyEvent.KEYCODE_DPAD_CENTER
                            else -> throw IllegalArgumentException("Invalid remote key")
                        }
                        // Without window focus no events are injected, and the caller receives
                        // false instead of an error.
                        if (!activity.hasWindowFocus()) {
                            result.success(false)
                            return
                        }
                        // The same timestamp serves as down time and event time for both events,
                        // so the pair reads as one press of the D-pad.
                        val now = SystemClock.uptimeMillis()
                        // Simulates a D-pad press on the activity's window
                        fun key(action: Int) = activity.dispatchKeyEvent(
                            KeyEvent(now, now, action, eventCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_DPAD),
                        )
                        // The down event must precede the up event for the press to complete.
                        key(KeyEvent.ACTION_DOWN)
                        key(KeyEvent.ACTION_UP)
                        result.success(true)
                    }

                    "openSettings" -> result.success(activity.openTvAppDetailsSettings())

                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                // The error code is the same for every audio failure; only the message tells them
                // apart.
                result.error("audio_error", e.message, null)
            }

            // This branch has no try/catch, so an exception thrown by getPackageInfo propagates
            // out of onMethodCall.
            1 -> {
                val preferences = activity.getSharedPreferences("tv_identity", Context.MODE_PRIVATE)
                when (call.method) {
                    "read" -> {
                        // The identity is created lazily on first read and saved with a
                        // synchronous commit; if the save fails, the call answers storage_failed
                        // and returns, so an unsaved id is never handed out.
                        val id = preferences.getString("id", null)
                            ?: UUID.randomUUID().toString().also { newId ->
                                if (!preferences.edit().putString("id", newId).commit()) {
                                    result.error("storage_failed", "Cannot save TV identity", null)
                                    return
                                }
                            }
                        val packageInfo = activity.packageManager.getPackageInfo(
                            activity.packageName,
                            0,
                        )
                        // longVersionCode exists from API 28 onward; older devices fall back to
                        // the deprecated int versionCode.
                        val build = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            packageInfo.longVersionCode
                        } else {
                            @Suppress("DEPRECATION")
                            packageInfo.versionCode.toLong()
                        }
                        // The number reads as 0 until setNumber has stored one, which makes 0
                        // distinguishable because setNumber only accepts 1..999. The version is
                        // formatted like "1.2.0 (45)".
                        result.success(mapOf(
                            "id" to id,
                            "number" to preferences.getInt("number", 0),
                            "version" to "${packageInfo.versionName} ($build)",
                        ))
                    }

                    "setNumber" -> {
                        // A missing argument, 0 or 1000 is rejected; valid values are saved with a
                        // synchronous commit so that a failed write can be reported.
                        val number = call.argument("number") as Int?
                        if (number == null || number !in 1..999) {
                            result.error("invalid_number", "Use a number from 1 to 999", null)
                        } else if (!preferences.edit().putInt("number", number).commit()) {
                            result.error("storage_failed", "Cannot save TV number", null)
                        } else result.success(null)
                    }

                    else -> result.notImplemented()
                }
            }

            // Every exception in the update branch, including the explicit validation failures, is
            // reported as update_error.
            2 -> try {
                when (call.method) {
                    "cache" -> result.success(File(activity.cacheDir, "updates").also {
                        if (!it.exists() && !it.mkdirs()) {
                            throw IllegalStateException("Update cache unavailable")
                        }
                    }.absolutePath)

                    "identity" -> {
                        val packageInfo = activity.packageManager.getPackageInfo(
                            activity.packageName,
                            0,
                        )
                        val buildNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            packageInfo.longVersionCode
                        } else {
                            @Suppress("DEPRECATION")
                            packageInfo.versionCode.toLong()
                        }
                        result.success(mapOf(
                            "packageName" to activity.packageName,
                            "buildNumber" to buildNumber.toInt(),
                        ))
                    }

                    "install" -> {
                        val path = call.argument("path") as String?
                            ?: throw IllegalArgumentException("Missing APK")
                        // A missing package name cannot match the installed one, and a missing
                        // build number defaults to 0, which the checks below always reject because
                        // the archive build must equal it and be positive.
                        val expectedPackage = call.argument("packageName") as String?
                        val expectedBuild = (call.argument("buildNumber") as Int?) ?: 0
                        // Only the downloaded update file inside the app's cache may be installed
                        val updates = File(activity.cacheDir, "updates").canonicalFile
                        // canonicalFile resolves ".." segments and symbolic links, so a path such
                        // as updates/../other/tv-update.apk fails the parent comparison.
                        val file = File(path).canonicalFile
                        if (file.parentFile != updates
                            || file.name != "tv-update.apk"
                            || !file.isFile
                        ) {
                            throw IllegalArgumentException("Invalid APK path")
                        }

                        // Reads the package metadata from the APK file without installing it; a
                        // file that cannot be parsed yields null and is rejected.
                        @Suppress("DEPRECATION")
                        val archive = activity.packageManager.getPackageArchiveInfo(file.path, 0)
                            ?: throw IllegalArgumentException("Invalid APK")
                        val archiveBuild = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            archive.longVersionCode
                        } else {
                            @Suppress("DEPRECATION")
                            archive.versionCode.toLong()
                        }
                        // All four conditions must pass: the archive and the caller must both name
                        // this app, and the archive's version code must be positive and equal the
                        // number the caller expected.
                        if (archive.packageName != activity.packageName
                            || expectedPackage != activity.packageName
                            || archiveBuild != expectedBuild.toLong()
                            || archiveBuild <= 0
                        ) {
                            throw IllegalArgumentException("APK package or version mismatch")
                        }

                        val currentPackage = activity.packageManager.getPackageInfo(
                            activity.packageName,
                            0,
                        )
                        val currentBuild = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            currentPackage.longVersionCode
                        } else {
                            @Suppress("DEPRECATION")
                            currentPackage.versionCode.toLong()
                        }
                        // Rejects reinstalls and downgrades; for example, with 45 installed, an
                        // archive with build 45 fails, while 46 passes.
                        if (archiveBuild <= currentBuild) {
                            throw IllegalArgumentException("APK is not newer than installed version")
                        }

                        // The authority must match a FileProvider declared for this app whose
                        // paths cover the updates cache directory; otherwise this throws
                        // IllegalArgumentException, which is reported as update_error.
                        val uri = FileProvider.getUriForFile(
                            activity,
                            "${activity.packageName}.updates",
                            file,
                        )
                        // Tries each installer action until one is handled
                        val handled = listOf(
                            Intent.ACTION_INSTALL_PACKAGE,
                            Intent.ACTION_VIEW,
                        ).any { action ->
                            try {
                                // any stops at the first action that launches; the read grant lets
                                // the installer open the content URI.
                                activity.startActivity(
                                    Intent(action).apply {
                                        setDataAndType(uri, "application/vnd.android.package-archive")
                                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    },
                                )
                                true
                            } catch (_: ActivityNotFoundException) {
                                false
                            }
                        }
                        // Success means only that an installer screen was started, not that
                        // installation finished.
                        if (!handled) {
                            result.error(
                                "installer_unavailable",
                                "No system APK installer is available on this TV",
                                null,
                            )
                            return
                        }
                        result.success(null)
                    }

                    else -> result.notImplemented()
                }
            } catch (e: Exception) {
                // A separate error code keeps update failures apart from audio ones.
                result.error("update_error", e.message, null)
            }

            else -> {
                // Other channel numbers support only start; every other method is answered as not
                // implemented.
                if (call.method == "start") {
                    // When a listener is already stored, the call succeeds at once without
                    // registering a second service.
                    if (activity.registrationListener != null) result.success(null)
                    else {
                        // Falls back to port 14877 when the caller gives none.
                        val port = call.argument("port") as Int? ?: 14877
                        // The pending result is handed to the listener rather than answered here,
                        // and the listener is stored before registration so that a second start
                        // call sees it.
                        val listener = NsdRegistrationListener(activity, result)
                        activity.registrationListener = listener
                        try {
                            (activity.getSystemService(Context.NSD_SERVICE) as NsdManager)
                                .registerService(
                                    NsdServiceInfo().apply {
                                        serviceName = "PokerLight TV"
                                        // The type follows the DNS-SD form of service name and
                                        // protocol, with a trailing dot.
                                        serviceType = "_pokerlight._tcp."
                                        setPort(port)
                                    },
                                    NsdManager.PROTOCOL_DNS_SD,
                                    listener,
                                )
                        } catch (e: Exception) {
                            // Clearing the stored listener lets a later start call try registering
                            // again.
                            activity.registrationListener = null
                            result.error("advertising_failed", e.message, null)
                        }
                    }
                } else result.notImplemented()
            }
        }
    }
}
