// Stand-in for kotlin.coroutines.EmptyCoroutineContext (the context with no elements).
package W;

import kotlin.jvm.functions.Function2;

/**
 * Unlike Kotlin's EmptyCoroutineContext, this defines no plus and keeps Object's toString.
 */
public final class j_2 implements i_2 {
   public static final j_2 b = new j_2();

   private j_2() {
   }

   @Override
   public <R> R j(R initial, Function2<? super R, ? super g_2, ? extends R> operation) {
      return initial;
   }

   @Override
   public <E extends g_2> E k(h_2<E> key) {
      return null;
   }

   @Override
   public i_2 minusKey(h_2<?> key) {
      return this;
   }
}
