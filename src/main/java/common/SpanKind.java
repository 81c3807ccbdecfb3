package common;

import io.flutter.view.l_2;

public final class SpanKind {
    private SpanKind() {
    }

    // 0 for a spell-out attribute, 1 for a locale attribute, -1 for anything else.
    public static int typeOf(l_2.Type type) {
        if (type == l_2.Type.SPELLOUT) {
            return 0;
        }
        return type == l_2.Type.LOCALE ? 1 : -1;
    }
}
