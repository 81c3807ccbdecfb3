// Stand-in for kotlin.jvm.functions.Function1 (a one-argument function).
package e0;

public interface l_2 {
   Object i(Object value);
}
