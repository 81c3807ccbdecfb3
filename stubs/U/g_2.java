// Stand-in for kotlin.Unit (the single Unit value).
package U;

public final class g_2 {
   public static final g_2 a = new g_2();

   private g_2() {
   }
}
