// Stand-in for kotlin.coroutines.ContinuationInterceptor (the context element keyed by W.e_2.b).
package W;

public interface f_2 extends g_2 {
   @Override
   default h_2<?> getKey() {
      return e_2.b;
   }
}
