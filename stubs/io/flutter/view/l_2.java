// Stand-in for Flutter's accessibility string attribute: a span from a to b of type c.
package io.flutter.view;

public class l_2 {
    public final int a;
    public final int b;
    public final Type c;

    public l_2(int a, int b, Type c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public enum Type { SPELLOUT, LOCALE }
}
