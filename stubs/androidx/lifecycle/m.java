// Stand-in for AndroidX's process lifecycle owner: started (a) and resumed (b) counters, pause (c) and stop (d) sent, registry f.
package androidx.lifecycle;

public class m {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public final j_2 f = new j_2();
}
