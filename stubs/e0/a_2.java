// Stand-in for kotlin.jvm.functions.Function0 (a no-argument function).
package e0;

public interface a_2 {
   Object a();
}
