// Stand-in for Flutter's locale string attribute: a span with the language tag d.
package io.flutter.view;

public class j_2 extends l_2 {
    public final String d;

    public j_2(int a, int b, String d) {
        super(a, b, Type.LOCALE);
        this.d = d;
    }
}
