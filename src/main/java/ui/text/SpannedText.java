/*
 * Holds a text with optional spans, language and link, and turns them into an Android
 * SpannableString. The same untyped fields are reused by helper methods that read them as a Table,
 * LibraryHandle or Engine. Each method casts the field it needs, so callers must have stored the
 * matching type there.
 */
package ui.text;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.LocaleSpan;
import android.text.style.TtsSpan;
import android.text.style.URLSpan;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.view.j_2;
import io.flutter.view.l_2;

import common.SpanKind;
import data.Table;
import engine.Engine;

import java.io.File;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SpannedText {
    public Object text;
    public Object spans;
    public Object language;
    public Object link;

    public SpannedText(Table link) {
        this.link = link;
    }

    public SpannedText() {}

    /**
     * Set equality by size plus containment; elements that make containsAll throw count as
     * unequal.
     */
    public static boolean setsEqual(Set left, Object right) {
        if (left == right) {
            return true;
        }
        if (!(right instanceof Set other)) {
            return false;
        }
        try {
            return left.size() == other.size() && left.containsAll(other);
        } catch (NullPointerException | ClassCastException ignored) {
            return false;
        }
    }

    public SpannableString toSpannable() {
        if (text == null) {
            return null;
        }
        var spannable = new SpannableString((String) text);
        if (spans != null) {
            for (l_2 span : (List<l_2>) spans) {
                // Kind 0 marks the range to be spoken verbatim, kind 1 tags it with a locale from
                // the span's language tag, and other kinds are skipped.
                switch (SpanKind.typeOf(span.c)) {
                    case 0 -> {
                        var ttsSpan = new TtsSpan.Builder<>("android.type.verbatim").build();
                        spannable.setSpan(ttsSpan, span.a, span.b, 0);
                    }
                    case 1 -> {
                        var localeSpan = new LocaleSpan(Locale.forLanguageTag(((j_2) span).d));
                        spannable.setSpan(localeSpan, span.a, span.b, 0);
                    }
                }
            }
        }
        // A non-empty link wraps the whole text in one URLSpan, and a non-empty language then adds
        // a whole-text LocaleSpan after the per-span ones.
        String link = (String) this.link;
        if (link != null && !link.isEmpty()) {
            spannable.setSpan(new URLSpan(link), 0, ((String) text).length(), 0);
        }
        String language = (String) this.language;
        if (language != null && !language.isEmpty()) {
            var localeSpan = new LocaleSpan(Locale.forLanguageTag(language));
            spannable.setSpan(localeSpan, 0, ((String) text).length(), 0);
        }
        return spannable;
    }

    public Object getElement(int row, int column) {
        Table table = (Table) link;
        // Cells are stored row by row, two per row, so row 3 column 1 is index 7.
        return table.cells[(row << 1) + column];
    }

    public void acknowledge(int position) {
        ((Table) link).markRead(position);
    }

    public File getLibraryFile(Context context) {
        LibraryHandle handle = (LibraryHandle) spans;
        // Throws NullPointerException when spans is null.
        handle.getClass();
        // The platform name for the flutter library, such as libflutter.so on Android, placed in
        // the app's private lib directory.
        String libraryName = System.mapLibraryName("flutter");
        return new File(context.getDir("lib", Context.MODE_PRIVATE), libraryName);
    }

    public void log(String pattern, Object... arguments) {
        // Formats with the US locale so output does not vary by device; the message goes on only
        // when link holds an engine.
        String message = String.format(Locale.US, pattern, arguments);
        Engine engine = (Engine) link;
        if (engine != null) {
            FlutterJNI.a(message);
        }
    }

    public Object[] collectColumn(Object[] output, int column) {
        var table = (Table) link;
        int size = table.size;
        // Like Collection.toArray: a too-small array is replaced by a new one of the same
        // component type, and a larger one gets null after the last element.
        if (output.length < size) {
            var componentType = output.getClass().getComponentType();
            output = (Object[]) Array.newInstance(componentType, size);
        }
        for (int i = 0; i < size; i++) {
            // Fills output from the given column of each row.
            output[i] = getElement(i, column);
        }
        if (output.length > size) {
            output[size] = null;
        }
        return output;
    }
}
