/*
 * Top-level helpers in five groups: parsing, escaping and comparing directory strings of the
 * `type=value` form; copying streams and reading files; converting objects to org.json values;
 * reflection and exception helpers; and Android work covering window metrics, plugin registration,
 * image metadata, bitmap mirroring and decoding audio to WAV. Parsing runs appendRdn, then
 * unescapeDirectoryString, then encodeAttributeValue. Printing runs appendRdnEntry, then
 * escapeRdnValue. Comparison runs rdnSetsEqual, then rdnsEqual, then canonicalName, which itself
 * calls escapeRdnValue. Audio flows from decodeAudioToWav through writeWavFile to readSample. The
 * functions keep no state of their own, though interceptContinuation caches its result on the
 * object passed in.
 */
@file:JvmName("MediaUtils")

package app.media.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.BaseBundle
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.Display
import android.view.WindowManager
import io.flutter.plugins.GeneratedPluginRegistrant
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Hashtable
import java.util.Vector
import metadata.ImageMetadata
import org.json.JSONArray
import org.json.JSONObject
import t0.A_2
import t0.W_2
import t0.b0_2
import t0.d0
import t0.f_2
import t0.g0_2
import t0.h0_2
import t0.p_2
import t0.s_2

/**
 * Returns W.j_2.b when the element's key equals the requested key, and the element itself
 * otherwise.
 */
fun getElement(element: W.g_2, key: W.h_2<*>): W.i_2 {
    return if (element.key == key) W.j_2.b else element
}
fun plusElement(element: W.g_2, context: W.i_2): W.i_2 {
    return plusContexts(element, context)
}
/**
 * W.j_2.b acts as the neutral value here: adding it returns base unchanged, and any other context
 * folds base into itself through j with a new W.b_2(1).
 */
fun plusContexts(base: W.i_2, context: W.i_2): W.i_2 {
    return if (context === W.j_2.b) base else context.j(base, W.b_2(1)) as W.i_2
}
/**
 * Pairs with throwIfFailed: a Throwable wrapped in U.c_2 here is rethrown from field b there,
 * while any other result passes through silently.
 */
fun wrapFailure(exception: Throwable): U.c_2 {
    return U.c_2(exception)
}
fun throwIfFailed(result: Any?) {
    if (result is U.c_2) {
        throw result.b
    }
}
/**
 * Compares two arrays order-insensitively: each entry of the first must match a distinct, not yet
 * claimed entry of the second under rdnsEqual. Arrays of different lengths are unequal at once.
 * Both arrays are cloned because matched entries are nulled out to claim them, and doing that on
 * the originals would damage both inputs.
 */
fun rdnSetsEqual(name: K0.c_2, other: K0.c_2): Boolean {
    val rdns: Array<K0.b_2?> = name.e
    if (rdns.size != other.e.size) return false
    val mine: Array<K0.b_2?> = rdns.clone()
    val theirs: Array<K0.b_2?> = other.e.clone()

    // Indexes entry 0 without a check, so an empty array reaches this line with nothing to read.
    val first: K0.a_2? = mine[0]!!.i()
    val otherFirst: K0.a_2? = theirs[0]!!.i()

    // Search from the end when the first attribute types differ
    val reverseSearch = if (first != null && otherFirst != null) !first.b.n(otherFirst.b) else false

    // Where the first entries' types differ, the inner search runs from the end of the other
    // array, on the expectation that the same entries appear in reverse order; the result is the
    // same either way and only the search order changes.
    for (rdn in mine) {
        var match = false
        if (reverseSearch) {
            for (j in theirs.indices.reversed()) {
                if (theirs[j] != null && rdnsEqual(rdn!!, theirs[j]!!)) {
                    // Nulling the matched slot stops a single entry of the other array from
                    // satisfying two entries of this one, so duplicates must match one to one.
                    theirs[j] = null
                    match = true
                    break
                }
            }
        } else {
            for (j in theirs.indices) {
                if (theirs[j] != null && rdnsEqual(rdn!!, theirs[j]!!)) {
                    theirs[j] = null
                    match = true
                    break
                }
            }
        }
        if (!match) return false
    }
    return true
}
/**
 * Two entries are equal when their inner collections have the same size and every pair at the same
 * position is either the same reference or has types equal under n and equal canonicalName
 * strings. A null paired with a non-null fails.
 */
fun rdnsEqual(rdn: K0.b_2, other: K0.b_2): Boolean {
    if (rdn.b.b.size != other.b.b.size) return false

    val values: Array<K0.a_2?> = rdn.j()
    val otherValues: Array<K0.a_2?> = other.j()

    if (values.size != otherValues.size) return false

    for (i in values.indices) {
        val value: K0.a_2? = values[i]
        val otherValue: K0.a_2? = otherValues[i]
        // A reference check first lets identical pairs, including two nulls, skip the costly
        // canonical string comparison.
        if (value !== otherValue) {
            if (value != null && otherValue != null) {
                if (!(value.b.n(otherValue.b) && canonicalName(value.c).equals(canonicalName(otherValue.c)))) {
                    return false
                }
            } else {
                return false
            }
        }
    }
    return true
}
/**
 * Builds a comparison key from a value. It takes the escaped form from escapeRdnValue, swaps a '#'
 * hex form for its string when the decoded object is an A_2, passes the result through Y0.e_2.d,
 * removes escaped spaces at both ends and collapses runs of spaces.
 */
fun canonicalName(value: f_2): String {
    var s: String = escapeRdnValue(value)

    // Hex-encoded values are decoded back to their string form
    if (s.isNotEmpty() && s[0] == '#') {
        val encoded: ByteArray = try {
            Z0.b_2.a.A(s, 1, s.length - 1)
        } catch (error: Exception) {
            // A decode failure is raised as Z0.a_2 and caught at once, so the caller sees
            // IllegalStateException with the IOException as its cause.
            try { throw Z0.a_2("exception decoding Hex string: " + error.message, error, 0) } catch (ioError: IOException) { throw illegalState("unknown encoding in name", ioError) }
        }
        val decoded: s_2 = try { s_2.o(encoded) } catch (ioError: IOException) { throw illegalState("unknown encoding in name", ioError) }
        if (decoded is A_2) { s = decoded.e() }
    }

    // Strings shorter than 2 can hold neither an escaped space pair nor a double space, so they
    // return right after this step.
    val lowered: String = Y0.e_2.d(s)
    val length: Int = lowered.length

    if (length < 2) return lowered

    val last: Int = length - 1
    var from: Int = 0

    // Trim escaped leading and trailing spaces
    while (from < last && lowered[from] == '\\' && lowered[from + 1] == ' ') {
        // Each step skips a backslash-space pair. For example, with "\\ ab\\ " (length 6), from
        // moves 0 to 2, then to moves 5 to 3, and the substring is "ab".
        from += 2
    }

    var to: Int = last
    // The `to > from + 1` bound keeps the end scan from crossing into pairs the start scan has
    // already consumed.
    while (to > from + 1 && lowered[to - 1] == '\\' && lowered[to] == ' ') {
        to -= 2
    }

    val trimmed: String = if (from > 0 || to < last) {
        lowered.substring(from, to + 1)
    } else {
        lowered
    }

    // Collapse multiple spaces
    if (trimmed.indexOf("  ") < 0) return trimmed

    // Keeps the first space of each run and drops the rest, so "a   b" becomes "a b". Characters
    // other than ' ' are never touched.
    val builder: StringBuilder = StringBuilder()
    var prevc: Char = trimmed[0]
    builder.append(prevc)
    for (i in 1 until trimmed.length) {
        val c: Char = trimmed[i]
        if (prevc == ' ' && c == ' ') continue
        builder.append(c)
        prevc = c
    }
    return builder.toString()
}

/**
 * Follows the ContextWrapper base-context chain recursively until an Activity appears. It returns
 * null for a null context or a chain that ends without one.
 */
fun findActivity(context: Context?): Activity? {
    if (context == null) return null
    if (context is Activity) return context
    if (context is ContextWrapper) return findActivity(context.baseContext)
    return null
}
/**
 * Sends the largest window size in pixels, with the density, to the render target. It does nothing
 * when no Activity can be found from the context.
 */
fun updateWindowSize(context: Context, target: T.b_2) {
    val activity = findActivity(context)
    if (activity != null) {
        val sdkInt = Build.VERSION.SDK_INT
        // API 30 and later read the bounds from maximumWindowMetrics. Older versions use the
        // display's real size, which starts at origin 0,0.
        val bounds: Rect = if (sdkInt >= Build.VERSION_CODES.R) {
            activity.getSystemService(WindowManager::class.java)!!.maximumWindowMetrics.bounds
        } else {
            val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display: Display = windowManager.defaultDisplay
            val point = Point()
            display.getRealSize(point)
            Rect(0, 0, point.x, point.y)
        }
        val insets: l.q_2 = if (sdkInt >= Build.VERSION_CODES.R) {
            insets.WindowInsetsProvider.INSTANCE.getCurrentWindowInsets(activity)
        } else {
            (if (sdkInt >= Build.VERSION_CODES.Q) l.f_2() else l.e_2()).b()
        }

        val left = bounds.left
        val top = bounds.top
        val right = bounds.right
        val bottom = bounds.bottom
        // Bounds are checked before the Rect is built, so an inverted rectangle fails with a
        // message instead of giving negative sizes.
        if (left > right) throw IllegalArgumentException("Left must be less than or equal to right, left: $left, right: $right")
        if (top > bottom) throw IllegalArgumentException("top must be less than or equal to bottom, top: $top, bottom: $bottom")
        val rect = Rect(left, top, right, bottom)

        val displayMetrics = context.resources.displayMetrics
        val width = rect.width().toFloat()
        val height = rect.height().toFloat()
        val density = displayMetrics.density

        // The target must be a G.c_2; any other T.b_2 throws ClassCastException here.
        val engine = target as G.c_2
        val renderTarget = engine.a_3
        renderTarget.updateDisplayMetrics(0, width, height, density)
    }
}
/**
 * Looks up GeneratedPluginRegistrant.registerWith by reflection and calls it with a null receiver,
 * since the method is static. Any failure, such as the method not being found, is logged and
 * swallowed, so setup of the engine continues without plugins.
 */
fun registerPlugins(engine: G.c_2) {
    try {
        val cls = GeneratedPluginRegistrant::class.java
        val declaredMethod = cls.getDeclaredMethod("registerWith", G.c_2::class.java)
        declaredMethod.invoke(null, engine)
    } catch (e: Exception) {
        Log.e("GeneratedPluginsRegister", "Tried to automatically register plugins with FlutterEngine ($engine) but could not find or invoke the GeneratedPluginRegistrant.")
        Log.e("GeneratedPluginsRegister", "Received exception while registering", e)
    }
}
/**
 * Takes the first track whose mime starts with "image/" and stores width, height and rotation on
 * the metadata object from its raw size. Any exception is logged instead of thrown, which leaves
 * the fields as they were.
 */
fun readImageMetadata(info: ImageMetadata, extractor: MediaExtractor) {
    try {
        var rotation = 0
        val trackCount: Int = extractor.trackCount
        for (i in 0 until trackCount) {
            val mediaFormat: MediaFormat = extractor.getTrackFormat(i)
            val mime: String? = mediaFormat.getString("mime")
            if (mime != null && mime.startsWith("image/")) {
                if (mediaFormat.containsKey("rotation-degrees")) {
                    rotation = mediaFormat.getInteger("rotation-degrees")
                }
                // Width and height start swapped and are swapped back unless the rotation is 90 or
                // 270. A raw 4000×3000 image rotated 90 therefore reports 3000×4000, and at 0 or
                // 180 it keeps 4000×3000.
                var w = info.rawHeight
                var h = info.rawWidth
                if (rotation != 90 && rotation != 270) {
                    val tmp = w
                    w = h
                    h = tmp
                }
                info.width = w
                info.height = h
                info.rotation = rotation
                break
            }
        }
    } catch (e: Exception) {
        Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", e)
    }
}
/**
 * Splits s at the first '=' that is neither backslash-escaped nor inside double quotes. It
 * resolves the trimmed name to an OID through the builder's L0.a_2, unescapes and encodes the
 * value, and appends a new entry to the Vector in nameBuilder.d. For "cn=Bob" the name is "cn" and
 * the value is "Bob".
 */
fun appendRdn(nameBuilder: D.a_2, s: String) {
    var rdnName: String? = null
    // Starting at -1 lets the pre-increment below read index 0 first. An empty s starts at 0,
    // skips the scan and fails the check below.
    var p: Int = if (s.length < 1) 0 else -1
    val len: Int = s.length
    if (p < len) {
        val first: Int = p + 1
        var escaped = false
        var quoted = false
        while (true) {
            if (++p < len) {
                val ch: Char = s[p]
                if (escaped) {
                    escaped = false
                    continue
                }
                if (ch == '"') {
                    quoted = !quoted
                    continue
                }
                if (quoted) continue
                if (ch == '\\') {
                    escaped = true
                    continue
                }
                if (ch != '=') continue
            } else if (escaped || quoted) {
                throw IllegalArgumentException("badly formatted directory string")
            }
            rdnName = s.substring(first, p)
            break
        }
    }
    if (rdnName == null || p >= s.length) {
        throw IllegalArgumentException("badly formatted directory string")
    }
    val rdnValue: String = s.substring(p + 1, s.length)
    val oid: p_2 = (nameBuilder.c as L0.a_2).Q(rdnName.trim { it <= ' ' })
    val unescaped: String = unescapeDirectoryString(rdnValue)
    val encoded: s_2 = encodeAttributeValue(unescaped, oid)
    @Suppress("UNCHECKED_CAST")
    val rdns: Vector<Any?> = nameBuilder.d as Vector<Any?>
    val typeAndValue: K0.a_2 = K0.a_2(oid, encoded)
    val rdn: K0.b_2 = K0.b_2()
    val set = d0(typeAndValue)
    set.d = -1
    rdn.b = set
    rdns.addElement(rdn)
}
/**
 * Turns the pending bytes from hex escapes into text with Y0.e_2.b, appends it and empties the
 * stream. Recording the last appended index in lastPos protects those characters from the
 * trailing-space trim in unescapeDirectoryString.
 */
fun flushHexEscape(builder: StringBuilder, stream: ByteArrayOutputStream, lastPos: IntArray) {
    if (stream.size() == 0) return
    val str = Y0.e_2.b(stream.toByteArray())
    stream.reset()
    builder.append(str)
    lastPos[0] = builder.length - 1
}
/**
 * Removes directory-string escaping. Unescaped double quotes toggle quoting and are dropped, and a
 * backslash outside quotes escapes the next character. A pair of hex digits after a backslash
 * becomes one byte, and runs of such bytes are decoded together. Leading unescaped spaces are
 * skipped, and trailing spaces are trimmed unless escaped. Strings holding neither a backslash nor
 * a quote are only trimmed.
 */
fun unescapeDirectoryString(s: String): String {
    if (s.length == 0) return s
    if (s.indexOf('\\') < 0 && s.indexOf('"') < 0) return s.trim { it <= ' ' }

    var out: StringBuilder = StringBuilder(s.length)
    val utf8: ByteArrayOutputStream = ByteArrayOutputStream()
    val lastPos: IntArray = IntArray(1)
    lastPos[0] = -1
    var i: Int = 0
    var ch: Char? = null
    var sawNonSpaceChar: Boolean = false
    var inQuote: Boolean = false
    var escaped: Boolean = false
    var unicodeValue: Int = -1
    // A leading "\\#" is kept escaped, so a literal '#' is not later read as the start of a
    // hex-encoded value.
    if (s[0] == '\\' && s[1] == '#') {
        out.append("\\#")
        i = 2
    }
    while (i != s.length) {
        ch = s[i]
        if (ch != ' ') {
            sawNonSpaceChar = true
        }
        if (ch == '"') {
            if (!escaped) {
                inQuote = !inQuote
                ++i
                continue
            }
            if (unicodeValue >= 0) {
                throw IllegalArgumentException("invalid hex escape in directory string")
            }
        } else {
            // lastPos is set to where the escaped character will land, so an escaped trailing
            // space such as in "a\\ " survives the final trim.
            if (ch == '\\' && !escaped && !inQuote) {
                lastPos[0] = out.length
                escaped = true
                ++i
                continue
            }
            // sawNonSpaceChar is updated before this check, so only spaces ahead of the first
            // other character are dropped.
            if (ch == ' ' && !escaped && !sawNonSpaceChar) {
                ++i
                continue
            }
            if (escaped) {
                // Two hex digits form one byte, for example "\\41" writes 0x41. The first digit is
                // held in unicodeValue until the second arrives, and anything else arriving in
                // between is rejected as an invalid hex escape.
                if (ch!! in '0'..'9' || ch in 'a'..'f' || ch in 'A'..'F') {
                    val j: Int = hexDigitValue(ch)
                    if (unicodeValue < 0) {
                        unicodeValue = j
                        ++i
                        continue
                    }
                    utf8.write(unicodeValue * 16 + j)
                    escaped = false
                    unicodeValue = -1
                    ++i
                    continue
                }
                if (unicodeValue >= 0) {
                    throw IllegalArgumentException("invalid hex escape in directory string")
                }
            } else {
                if (unicodeValue >= 0) {
                    throw IllegalArgumentException("invalid hex escape in directory string")
                }
            }
        }
        // Any run of hex bytes is flushed before a plain character is appended, which keeps
        // decoded text and literal characters in their original order.
        flushHexEscape(out, utf8, lastPos)
        out.append(ch)
        escaped = false
        ++i
    }
    if (unicodeValue >= 0) {
        throw IllegalArgumentException("invalid hex escape in directory string")
    }
    flushHexEscape(out, utf8, lastPos)
    if (out.length > 0) {
        // Trailing spaces are removed only while they lie after the last escaped or hex-decoded
        // position, so escaped spaces at the end stay.
        while (out[out.length - 1] == ' ' && lastPos[0] < out.length - 1) {
            out.setLength(out.length - 1)
        }
    }
    return out.toString()
}
/**
 * Writes a value in escaped string form. An A_2 that is not an h0_2 gives its string, with a
 * leading '#' escaped. Anything else becomes '#' followed by its encoded bytes in the hex form
 * from Z0.b_2 and Y0.e_2. Then the characters , + " \ ; < = > are backslash-escaped, along with
 * leading and trailing spaces.
 */
fun escapeRdnValue(value: f_2): String {
    val out: StringBuilder = StringBuilder()
    if (value is A_2 && value !is h0_2) {
        val s: String = value.e()
        if (s.isNotEmpty() && s[0] == '#') {
            out.append('\\')
        }
        out.append(s)
    } else {
        try {
            out.append('#')
            // Failing to produce the encoded bytes is reported as IllegalArgumentException rather
            // than IOException.
            val encoded: ByteArray = value.d().h()
            out.append(Y0.e_2.a(Z0.b_2.a(encoded, encoded.size)))
        } catch (e: IOException) {
            throw IllegalArgumentException("Other value has no encoded form")
        }
    }
    val s: String = out.toString()
    val length: Int = s.length
    var i: Int
    var j: Int

    // firstNonSpace and j mark where the non-space content starts and ends. A string made only of
    // spaces gives j = -1, so every space is escaped as trailing.
    val escapedLeading: Boolean = length >= 2 && s[0] == '\\' && s[1] == '#'
    i = 0
    while (i < length && s[i] == ' ') {
        i++
    }
    val firstNonSpace: Int = i
    j = length - 1
    while (j >= 0 && s[j] == ' ') {
        j--
    }
    val rv = StringBuilder(length + 16)
    i = 0
    // An existing "\\#" prefix is copied as is and skipped, so its backslash is not escaped a
    // second time.
    if (escapedLeading) {
        rv.append("\\#")
        i = 2
    }

    // Escape special characters (,+"\;<=>) and leading/trailing spaces
    while (i < length) {
        val c: Char = s[i]
        // The space test groups as (no escaped prefix and leading) or trailing, so leading spaces
        // go unescaped after "\\#" while trailing spaces are always escaped.
        when (c) {
            ' ' -> if (!escapedLeading && i < firstNonSpace || i > j) {
                rv.append('\\')
            }
            ',', '+', '"', '\\', ';', '<', '=', '>' -> rv.append('\\')
        }

        rv.append(c)
        i++
    }

    return rv.toString()
}
/**
 * Recursively turns collections and arrays into JSONArray and maps into JSONObject, with null
 * items becoming JSONObject.NULL. Primitive wrappers and strings pass through, and other objects
 * whose class package starts with "java." become their toString(). Any other value, or any
 * exception during conversion such as a map key that is not a String, yields null.
 */
@Suppress("UNCHECKED_CAST")
fun toJsonValue(value: Any?): Any? {
    if (value == null) return JSONObject.NULL
    // Values that are already JSON are returned as they are, which also stops the Map and
    // Collection branches from rebuilding them.
    if (value is JSONArray || value is JSONObject || value == JSONObject.NULL) return value

    try {
        if (value is Collection<*>) {
             val array = JSONArray()
             for (item in value) array.put(toJsonValue(item))
             return array
        }
        // Reflection covers every array kind, including primitive arrays such as IntArray that are
        // not Collections.
        if (value.javaClass.isArray) {
             val array = JSONArray()
             val length = java.lang.reflect.Array.getLength(value)
             for (i in 0 until length) {
                 array.put(toJsonValue(java.lang.reflect.Array.get(value, i)))
             }
             return array
        }
        if (value is Map<*, *>) {
            val obj = JSONObject()
            for (entry in value.entries) {
                obj.put(entry.key as String, toJsonValue(entry.value))
            }
            return obj
        }
        if (value is Boolean || value is Byte || value is Char || value is Double || value is Float || value is Int || value is Long || value is Short) {
            return value
        }
        if (value is String) return value

        if (value.javaClass.getPackage().name.startsWith("java.")) {
            return value.toString()
        }
    } catch (e: Exception) {
        // Values that cannot be converted map to null
    }

    return null
}
/**
 * Equal when the references are identical, or when both are non-null and equals holds. Two nulls
 * are equal, but null never equals a non-null.
 */
fun objectsEqual(o: Any?, other: Any?): Boolean {
    return o === other || (o != null && other != null && o == other)
}
fun cloneBytes(bytes: ByteArray?): ByteArray? = bytes?.clone()
fun getClassNameOrNull(o: Any?): String = o?.javaClass?.getName() ?: "null"
/**
 * Returns the Boolean from check.a() and logs the message when it is false. A missing class or
 * method is logged and treated as false, while any other exception propagates.
 */
fun checkBooleanReflection(message: String?, check: e0.a_2): Boolean {
    return try {
        val result = check.a() as Boolean
        if (!result && message != null) Log.e("ReflectionGuard", message)
        result
    } catch (e: ClassNotFoundException) {
        Log.e("ReflectionGuard", "ClassNotFound: " + (message ?: ""))
        false
    } catch (e: NoSuchMethodException) {
        Log.e("ReflectionGuard", "NoSuchMethod: " + (message ?: ""))
        false
    }
}
/**
 * Copies in 8 KiB chunks until read returns a negative count. Neither stream is closed or flushed
 * here.
 */
fun copyStream(stream: InputStream, out: OutputStream) {
    val buffer = ByteArray(8192)
    var bytesRead = stream.read(buffer)
    while (bytesRead >= 0) {
        out.write(buffer, 0, bytesRead)
        bytesRead = stream.read(buffer)
    }
}
/**
 * Drains the stream to its end in 4 KiB reads and returns the collected bytes. The stream is left
 * open.
 */
fun readAllBytes(stream: InputStream): ByteArray {
    val out = ByteArrayOutputStream()
    val buffer = ByteArray(4096)
    while (true) {
        val bytesRead = stream.read(buffer, 0, buffer.size)
        if (bytesRead < 0) break
        out.write(buffer, 0, bytesRead)
    }
    return out.toByteArray()
}
/**
 * Reads a whole file into an array sized from File.length(), and the stream is closed by use. A
 * file that proves shorter than reported gives a truncated copy. One that proves longer has its
 * extra bytes read through copyStream and appended.
 */
fun readFileBytes(file: File): ByteArray {
    val fis = FileInputStream(file)
    return fis.use { stream ->
        val length = file.length()
        // A ByteArray cannot be longer than Int.MAX_VALUE, so a longer file is refused before
        // anything is allocated.
        if (length > Int.MAX_VALUE.toLong()) {
            throw OutOfMemoryError("File $file is too big ($length bytes) to fit in memory.")
        }

        val fileSize = length.toInt()
        var arr = ByteArray(fileSize)
        var offset = 0
        var totalRead = 0
        var remaining = fileSize

        while (remaining > 0) {
             val count = stream.read(arr, offset, remaining)
             if (count < 0) break
             totalRead += count
             remaining -= count
             offset += count
        }

        if (remaining > 0) {
            java.util.Arrays.copyOf(arr, totalRead)
        } else {
            // A single extra read tells whether the file grew past its reported length. A return
            // of -1 means the array is already complete.
            val oneByte = stream.read()
            if (oneByte != -1) {
                val buffer = O.k_2(8193)
                buffer.write(oneByte)
                copyStream(stream, buffer)
                val outLength = buffer.size() + fileSize
                // Reported size plus extra bytes can overflow Int, which shows as a negative sum.
                if (outLength < 0) {
                    throw OutOfMemoryError("File $file is too big to fit in memory.")
                }
                val temp = buffer.b()
                arr = java.util.Arrays.copyOf(arr, outLength)
                System.arraycopy(temp, 0, arr, fileSize, buffer.size())
            }
            arr
        }
    }
}
/**
 * Expects a hex digit in either case, for example '7' gives 7, 'c' gives 12 and 'C' gives 12.
 */
fun hexDigitValue(ch: Char): Int {
    return if (ch in '0'..'9') {
        ch - '0'
    } else if (ch in 'a'..'f') {
        ch - 'a' + 10
    } else {
        ch - 'A' + 10
    }
}
/**
 * Encodes an unescaped value for the given OID. "#" plus hex pairs is parsed as encoded bytes
 * through s_2.o. Otherwise a leading backslash is dropped, and the OID decides which string type
 * wraps the text. commonName is capped at 64 characters and the country-code OIDs need exactly 2.
 */
fun encodeAttributeValue(s: String, oid: p_2): s_2 {
    if (s.isNotEmpty() && s[0] == '#') {
        try {
            // Hex-encoded DER value after the leading '#'
            val bytes = ByteArray((s.length - 1) / 2)
            // Byte i comes from characters 2i+1 and 2i+2, after the '#'. For example "#0403616263"
            // has length 11 and gives 5 bytes. An odd trailing digit is ignored.
            for (i in bytes.indices) {
                val high = s[2 * i + 1]
                val low = s[2 * i + 2]
                bytes[i] = ((hexDigitValue(high) shl 4) or hexDigitValue(low)).toByte()
            }
            return s_2.o(bytes)
        } catch (e: IOException) { throw Z0.a_2("can't recode value for oid " + oid.u(), 2) }
    }
    var s = s
    if (s.isNotEmpty() && s[0] == '\\') {
        s = s.substring(1)
    }
    val l: p_2 = L0.a_2.l
    // Each oid.n check picks one wrapper: W_2 for j or k, t0.j_2 for h, g0_2 for any OID outside
    // d, f, g, i and l, and b0_2 for the rest.
    if (oid.n(L0.a_2.j) || oid.n(L0.a_2.k)) {
        return W_2(s)
    }
    if (oid.n(L0.a_2.h)) {
        return t0.j_2(s)
    }
    val d: p_2 = L0.a_2.d
    if (!oid.n(d) && !oid.n(L0.a_2.f) && !oid.n(L0.a_2.g) && !oid.n(L0.a_2.i) && !oid.n(l)) {
        if (oid.n(L0.a_2.e) && s.length > 64) {
            throw IllegalArgumentException("commonName length " + s.length + " exceeds RFC 5280 ub-common-name (64): '" + s + "'")
        }
        val chars = s.toCharArray()
        val charCount = chars.size
        val stream = ByteArrayOutputStream()
        try {
            // The g0_2 branch wraps the bytes that Y0.e_2.e writes for the characters, and a write
            // failure is raised as IllegalStateException.
            Y0.e_2.e(chars, charCount, stream)
        } catch (e: IOException) {
            throw illegalState("cannot encode string to byte array!", e)
        }
        return g0_2(stream.toByteArray())
    }
    // Only d and l among the b0_2 group have the length check, so f, g and i accept any length.
    if ((oid.n(d) || oid.n(l)) && s.length != 2) {
        throw IllegalArgumentException("country code attribute " + oid.u()
                + " must be exactly 2 characters per ISO 3166-1 / X.520, got " + s.length + ": '" + s + "'")
    }
    return b0_2(s)
}

/**
 * Copies bytes[from, to) into a new array of length to - from. When to passes the source end, the
 * tail stays zero, so bytes of size 4 with from 2 and to 6 gives two copied bytes and then two
 * zeros.
 */
fun copyOfRange(bytes: ByteArray, from: Int, to: Int): ByteArray {
    val len: Int = to - from
    if (len < 0) {
        throw IllegalArgumentException("$from > $to")
    }
    val tmp: ByteArray = ByteArray(len)
    System.arraycopy(bytes, from, tmp, 0, Math.min(bytes.size - from, len))
    return tmp
}
/**
 * Null hashes to 0 and an empty array to 1. The loop walks backwards, computing (hc * 257) xor
 * byte. For the array [1], hc starts at 2 and becomes 514 xor 1 = 515.
 */
fun hashBytes(bytes: ByteArray?): Int {
    if (bytes == null) return 0
    var hc: Int = bytes.size + 1
    for (i in bytes.size - 1 downTo 0) {
        hc = hc * 257 xor bytes[i].toInt()
    }
    return hc
}
/**
 * Writes "name=value", using the table's name for the type when there is one and type.u()
 * otherwise. The value is escaped by escapeRdnValue.
 */
fun appendRdnEntry(builder: StringBuilder, typeAndValue: K0.a_2, hashtable: Hashtable<*, *>) {
    val type: p_2 = typeAndValue.b
    val name = hashtable[type] as String?
    if (name != null) {
        builder.append(name)
    } else {
        builder.append(type.u())
    }
    builder.append('=')
    builder.append(escapeRdnValue(typeAndValue.c))
}
/**
 * Skips self-suppression, since Throwable.addSuppressed rejects its own receiver with
 * IllegalArgumentException. When a0.a_2.a is below KITKAT, Z.a_2.a is invoked in its place, and
 * nothing happens when that is null.
 */
fun addSuppressedException(target: Throwable, exception: Throwable) {
    if (target !== exception) {
        val apiVersion: Int? = a0.a_2.a
        if (apiVersion == null || apiVersion >= Build.VERSION_CODES.KITKAT) {
            target.addSuppressed(exception)
        } else {
            Z.a_2.a?.invoke(target, exception)
        }
    }
}
/**
 * Builds the exception and attaches the cause with initCause, which can be done only once per
 * Throwable.
 */
fun illegalState(message: String, cause: IOException): IllegalStateException {
    val e = IllegalStateException(message)
    e.initCause(cause)
    return e
}
/**
 * Without a pending cause, a close failure propagates. With one, the close failure is attached to
 * the cause as suppressed, so the first error is the one the caller sees.
 */
fun closeQuietly(closeable: Closeable?, cause: Throwable?) {
    if (closeable != null) {
        if (cause == null) {
            closeable.close()
        } else {
            try {
                closeable.close()
            } catch (t: Throwable) {
                addSuppressedException(cause, t)
            }
        }
    }
}
fun illegalArgument(message: String, cause: Exception): IllegalArgumentException {
    val e = IllegalArgumentException(message)
    e.initCause(cause)
    return e
}
fun ioException(message: String, cause: Exception): IOException {
    val e = IOException(message)
    e.initCause(cause)
    return e
}
/**
 * Exact Class equality, so a primitive return type such as int does not match its wrapper Integer.
 */
fun returnTypeMatches(method: Method, classRef: f0.d_2): Boolean {
    val type = classRef.a()
    val returnType = method.returnType
    return returnType == type
}
/**
 * Maps a primitive Class to its wrapper, for example int to java.lang.Integer and void to
 * java.lang.Void. Non-primitive classes are returned as they are.
 */
fun boxedType(kClass: j0.b_2): Class<*> {
    val type: Class<*> = (kClass as f0.c_2).a()
    if (!type.isPrimitive) return type
    return when (type.name) {
        "boolean" -> java.lang.Boolean::class.java
        "char" -> java.lang.Character::class.java
        "byte" -> java.lang.Byte::class.java
        "short" -> java.lang.Short::class.java
        "int" -> java.lang.Integer::class.java
        "float" -> java.lang.Float::class.java
        "long" -> java.lang.Long::class.java
        "double" -> java.lang.Double::class.java
        "void" -> java.lang.Void::class.java
        else -> type
    }
}
// Applies only the mirroring EXIF orientations; pure rotations are returned unchanged.
fun rotateBitmap(bitmap: Bitmap?, orientation: Int): Bitmap? {
    // A mirrored bitmap is a new object and the input is recycled, so callers must use only the
    // returned bitmap afterwards. Orientations 1, 3, 6 and 8, and unknown values, return the input
    // itself.
    var rotated = bitmap
    if (bitmap == null) return rotated
    when (orientation) {
        1 -> return bitmap
        2 -> {
            val width = bitmap.width
            val height = bitmap.height
            val matrix = Matrix()
            // Scaling by -1 about the centre mirrors in place. x=-1 flips left to right for 2 and
            // 7, and y=-1 flips top to bottom for 4 and 5.
            matrix.setScale(-1.0f, 1.0f, width / 2f, height / 2f)
            rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
            if (rotated !== bitmap) {
                bitmap.recycle()
            }
        }
        3 -> return bitmap
        4 -> {
            val width = bitmap.width
            val height = bitmap.height
            val matrix = Matrix()
            matrix.setScale(1.0f, -1.0f, width / 2f, height / 2f)
            rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
            if (rotated !== bitmap) {
                bitmap.recycle()
            }
        }
        5 -> {
            val width = bitmap.width
            val height = bitmap.height
            val matrix = Matrix()
            matrix.setScale(1.0f, -1.0f, width / 2f, height / 2f)
            rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
            if (rotated !== bitmap) {
                bitmap.recycle()
            }
        }
        6 -> return bitmap
        7 -> {
            val width = bitmap.width
            val height = bitmap.height
            val matrix = Matrix()
            matrix.setScale(-1.0f, 1.0f, width / 2f, height / 2f)
            rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
            if (rotated !== bitmap) {
                bitmap.recycle()
            }
        }
        8 -> return bitmap
        else -> Log.e("ImageUtils", "Unknown EXIF orientation: $orientation")
    }
    return rotated
}
/**
 * The first call looks up an interceptor through impl.c.k(W.e_2.b), wraps impl in r0.h_2 if one is
 * found, and caches the result in impl.d. Later calls return that cached object. A continuation
 * that is not a Y.b_2 is returned as it is.
 */
fun interceptContinuation(continuation: W.d_2): W.d_2 {
    val impl: Y.b_2? = continuation as? Y.b_2
    if (impl != null) {
        val intercepted: W.d_2? = impl.d
        if (intercepted == null) {
            val interceptor: W.f_2? = impl.c!!.k(W.e_2.b) as W.f_2?
            val result: W.d_2 = if (interceptor != null) {
                r0.h_2(interceptor as m0.p_2, impl)
            } else {
                impl
            }
            impl.d = result
            return result
        }
        return intercepted
    }
    return continuation
}
/**
 * Decodes the first audio track of a file to PCM with MediaCodec, then hands the PCM to
 * writeWavFile. Decoding stops on thread interrupt, after 15 seconds in total, on an unsupported
 * output format, or once PCM exceeds 32 MiB. The decoder and extractor are released on every path.
 */
fun decodeAudioToWav(file: File, wavFile: File) {
    val extractor = MediaExtractor()
    var decoder: MediaCodec? = null
    try {
        extractor.setDataSource(file.path)
        val track = extractor.trackCount
        var audioIndex: Int? = null

        for (i in 0 until track) {
            val mime = extractor.getTrackFormat(i).getString("mime")
            if (mime != null && mime.startsWith("audio/")) {
                audioIndex = i
                break
            }
        }
        // With no audio track the track format is never read, and the conversion fails right away.
        val audioTrack = audioIndex ?: throw IllegalStateException("No audio track")
        extractor.selectTrack(audioTrack)
        val trackFormat = extractor.getTrackFormat(audioTrack)
        var sampleRate = trackFormat.getInteger("sample-rate")
        var channelCount = trackFormat.getInteger("channel-count")
        val mime = trackFormat.getString("mime")!!

        val codec = MediaCodec.createDecoderByType(mime)
        decoder = codec
        codec.configure(trackFormat, null, null, 0)
        codec.start()
        val info = MediaCodec.BufferInfo()
        val pcmOutput = ByteArrayOutputStream()
        var outputDone = false
        var inputDone = false
        // This is used when the codec never reports a pcm-encoding key. Float encoding is passed on
        // as float samples; anything else is read as 16-bit integers.
        var pcmEncoding = AudioFormat.ENCODING_PCM_16BIT

        // elapsedRealtime is monotonic, so changes to the wall clock cannot stretch or cut short
        // the 15-second limit.
        val deadline = SystemClock.elapsedRealtime() + 15_000
        while (!outputDone) {
            if (Thread.currentThread().isInterrupted) {
                throw IllegalStateException("Conversion cancelled")
            }
             if (SystemClock.elapsedRealtime() >= deadline) {
                 throw IllegalStateException("Decoder timed out")
             }

             if (!inputDone) {
                 // Timeouts are in microseconds, so each dequeue waits up to 10 ms. A negative
                 // index means no buffer was free, and the loop comes back to try again.
                 val index = codec.dequeueInputBuffer(10_000)
                 if (index >= 0) {
                     val inputBuffer = codec.getInputBuffer(index)!!
                     inputBuffer.clear()
                     val size = extractor.readSampleData(inputBuffer, 0)
                     // A negative sample size means the extractor has run out of samples. An empty
                     // buffer flagged end-of-stream then tells the codec to drain.
                     if (size < 0) {
                         codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                         inputDone = true
                     } else {
                         codec.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                         extractor.advance()
                     }
                 }
             }

             // Other negative codes, such as try-again-later, match neither branch and simply
             // loop.
             val outputIndex = codec.dequeueOutputBuffer(info, 10_000)
             when {
                 // The codec's output format replaces the values read from the track, so the WAV
                 // uses the rate and channel count of the actual PCM.
                 outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                     val format = codec.outputFormat
                     sampleRate = format.getInteger("sample-rate")
                     channelCount = format.getInteger("channel-count")
                     pcmEncoding = if (format.containsKey("pcm-encoding")) format.getInteger("pcm-encoding") else AudioFormat.ENCODING_PCM_16BIT

                     // Only mono or stereo, 8–192 kHz, and 16-bit or float encoding are accepted,
                     // which matches what writeWavFile and readSample can read.
                     if (channelCount !in 1..2 || sampleRate !in 8000..192000 || pcmEncoding !in listOf(AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_FLOAT)) {
                         throw IllegalStateException("Unsupported PCM format")
                     }
                 }
                 // Codec-config buffers and empty buffers hold no samples and are skipped. The
                 // end-of-stream flag still ends the loop even on an empty buffer.
                 outputIndex >= 0 -> {
                     try {
                         if (info.size > 0 && (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                             // 32L * 1024 * 1024 = 33,554,432 bytes. Long arithmetic prevents the
                             // sum from overflowing before the comparison.
                             if (pcmOutput.size().toLong() + info.size > 32L * 1024 * 1024) {
                                 throw IllegalStateException("Announcement too large for PCM mode")
                             }
                             val outputBuffer = codec.getOutputBuffer(outputIndex)!!
                             outputBuffer.position(info.offset)
                             outputBuffer.limit(info.offset + info.size)
                             val data = ByteArray(info.size)
                             outputBuffer.get(data)
                             pcmOutput.write(data)
                         }
                         if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                              outputDone = true
                         }
                     } finally {
                         // Releasing in finally returns the buffer to the codec even when the size
                         // check or the copy throws.
                         codec.releaseOutputBuffer(outputIndex, false)
                     }
                 }
             }
        }

        writeWavFile(pcmOutput.toByteArray(), sampleRate, channelCount, pcmEncoding == AudioFormat.ENCODING_PCM_FLOAT, wavFile)

    } finally {
        // Nested finally releases the extractor even if releasing the decoder throws.
        try {
            decoder?.release()
        } finally {
            extractor.release()
        }
    }
}
/**
 * Resamples PCM to 44.1 kHz 16-bit stereo with linear interpolation, writing a 44-byte header and
 * then the data. 96,000 frames at 48 kHz give 96000 × 44100 / 48000 = 88,200 frames and 352,800
 * data bytes.
 */
fun writeWavFile(pcm: ByteArray, sampleRate: Int, channelCount: Int, isFloat: Boolean, file: File) {
    if (sampleRate !in 8000..192000 || channelCount !in 1..2) throw IllegalArgumentException("Unsupported PCM format")
    val bytesPerSample = if (isFloat) 4 else 2
    // The PCM must hold a whole number of frames. Stereo float needs a multiple of 8 bytes, and
    // mono 16-bit a multiple of 2.
    if (pcm.isEmpty() || pcm.size % (bytesPerSample * channelCount) != 0) throw IllegalArgumentException("Invalid PCM data")
    val source = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN)
    val inputFrames = pcm.size / bytesPerSample / channelCount
    // The multiplication is done in Long to avoid Int overflow on long inputs.
    val targetFrames = ((inputFrames.toLong() * 44_100) / sampleRate).toInt()
    // 180 seconds at 44.1 kHz
    if (targetFrames <= 0 || targetFrames > 7_938_000) throw IllegalArgumentException("PCM announcement exceeds 180 seconds")
    // Each output frame has 2 channels of 2 bytes, so 4 bytes.
    val dataSize = targetFrames * 2 * 2

    // The header fields are PCM format 1, 2 channels, a 44,100 Hz rate, 176,400 bytes per second,
    // a 4-byte block and 16 bits per sample. The RIFF size is the 36 header bytes after that field
    // plus the data.
    val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
    header.put("RIFF".toByteArray()).putInt(36 + dataSize)
        .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(2)
        .putInt(44_100).putInt(44_100 * 2 * 2).putShort(4).putShort(16)
        .put("data".toByteArray()).putInt(dataSize)

    BufferedOutputStream(FileOutputStream(file), 8 * 1024).use { output ->
        output.write(header.array())
        // 16 KiB holds exactly 4096 output frames, and it is written out whenever it fills.
        val outputBuffer = ByteBuffer.allocate(16 * 1024).order(ByteOrder.LITTLE_ENDIAN)
        for (outputFrame in 0 until targetFrames) {
            // Checking only every 4096 frames keeps the interrupt test out of most iterations.
            if (outputFrame % 4096 == 0 && Thread.currentThread().isInterrupted) throw IllegalStateException("Conversion cancelled")
            // position maps an output frame back onto the input timeline. At 22,050 Hz, frame 3
            // maps to 1.5, so left is 1, right is 2, and the two samples are averaged.
            val position = outputFrame.toDouble() * sampleRate / 44_100
            // Clamping to the last input frame keeps the final positions from reading past the
            // end. There, left and right are the same frame.
            val left = position.toInt().coerceAtMost(inputFrames - 1)
            val right = (left + 1).coerceAtMost(inputFrames - 1)
            val fraction = position - left
            for (channel in 0..1) {
                val a = readSample(channelCount, bytesPerSample, isFloat, source, left, channel)
                val b = readSample(channelCount, bytesPerSample, isFloat, source, right, channel)
                // Interpolated values are clamped into the Short range before conversion, since
                // float input scaled to 32767 can sum past it after rounding.
                outputBuffer.putShort((a * (1 - fraction) + b * fraction).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
            }
            if (!outputBuffer.hasRemaining()) {
                output.write(outputBuffer.array())
                outputBuffer.clear()
            }
        }
        // Writes the partly filled remainder after the loop, which for a short file is the whole
        // of the data.
        output.write(outputBuffer.array(), 0, outputBuffer.position())
    }
}
// Reads one sample as a 16-bit scaled value; mono input is reused for both output channels.
fun readSample(channelCount: Int, bytesPerSample: Int, isFloat: Boolean, buffer: ByteBuffer, frame: Int, channel: Int): Double {
    val lastChannel = channelCount - 1
    // For stereo 16-bit at frame 10, channel 1, the byte index is (10 × 2 + 1) × 2 = 42. With
    // mono, channel 1 is clamped to channel 0.
    val index = (frame * channelCount + (if (channel > lastChannel) lastChannel else channel)) * bytesPerSample
    if (isFloat) {
        val value = buffer.getFloat(index).toDouble()
        // NaN and infinite floats become silence. Finite values are clamped to [-1, 1] before
        // scaling.
        if (value.isFinite()) {
            return value.coerceIn(-1.0, 1.0) * 32767
        }
        return 0.0
    }
    return buffer.getShort(index).toDouble()
}
/**
 * Reads the boolean "io.flutter.embedding.android.EnableContentSizing" from the application's
 * manifest meta-data. It returns false when the key is absent, when there is no meta-data bundle,
 * or when the package lookup fails.
 */
fun hasContentSizingMetadata(context: Context): Boolean {
    val applicationContext = context.applicationContext
    var metaData: BaseBundle? = null
    try {
        metaData = applicationContext.packageManager
            .getApplicationInfo(
                applicationContext.packageName,
                PackageManager.GET_META_DATA).metaData
    } catch (e: PackageManager.NameNotFoundException) {
        Log.e("ContentSizingFlag", "Could not get metadata", e)
    }
    return metaData?.getBoolean(
        "io.flutter.embedding.android.EnableContentSizing",
        false) ?: false
}
