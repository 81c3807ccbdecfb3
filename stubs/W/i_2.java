// Stand-in for kotlin.coroutines.CoroutineContext (fold, get and minusKey).
package W;

import kotlin.jvm.functions.Function2;

public interface i_2 {
   // fold
   <R> R j(R initial, Function2<? super R, ? super g_2, ? extends R> operation);

   // get: the element with this key, or null
   <E extends g_2> E k(h_2<E> key);

   i_2 minusKey(h_2<?> key);
}
