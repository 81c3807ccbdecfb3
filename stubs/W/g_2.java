// Stand-in for kotlin.coroutines.CoroutineContext.Element (a context holding one element).
package W;

import app.media.util.MediaUtils;
import kotlin.jvm.functions.Function2;

public interface g_2 extends i_2 {
   h_2<?> getKey();

   @Override
   default <R> R j(R initial, Function2<? super R, ? super g_2, ? extends R> operation) {
      return operation.invoke(initial, this);
   }

   @Override
   @SuppressWarnings("unchecked")
   default <E extends g_2> E k(h_2<E> key) {
      return getKey().equals(key) ? (E) this : null;
   }

   @Override
   default i_2 minusKey(h_2<?> key) {
      return MediaUtils.getElement(this, key);
   }

   default i_2 plus(i_2 context) {
      return MediaUtils.plusElement(this, context);
   }
}
