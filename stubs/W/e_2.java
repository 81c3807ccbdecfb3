// Stand-in for kotlin.coroutines.ContinuationInterceptor.Key (the interceptor's context key).
package W;

public final class e_2 implements h_2<f_2> {
   public static final e_2 b = new e_2();

   private e_2() {
   }
}
