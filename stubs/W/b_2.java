// Stand-in for the fold step of kotlin.coroutines.CoroutineContext.plus (adds one element to a context).
package W;

import kotlin.jvm.functions.Function2;

public final class b_2 implements Function2<i_2, g_2, i_2> {
   public final int a;

   public b_2(int a) {
      this.a = a;
   }

   @Override
   public i_2 invoke(i_2 acc, g_2 element) {
      i_2 removed = acc.minusKey(element.getKey());
      if (removed == j_2.b) {
         return element;
      }
      // The interceptor is kept last so lookups find it quickly.
      f_2 interceptor = removed.k(e_2.b);
      if (interceptor == null) {
         return new Combined(removed, element);
      }
      i_2 left = removed.minusKey(e_2.b);
      return left == j_2.b ? new Combined(element, interceptor) : new Combined(new Combined(left, element), interceptor);
   }

   // Stand-in for kotlin.coroutines.CombinedContext: left plus one element.
   static final class Combined implements i_2 {
      /**
       * Combined keeps Object's equals and toString, so two contexts with the same elements are
       * still unequal here, unlike Kotlin's CombinedContext, which compares contexts by their
       * elements.
       */
      private final i_2 left;
      private final g_2 element;

      Combined(i_2 left, g_2 element) {
         this.left = left;
         this.element = element;
      }

      @Override
      public <R> R j(R initial, Function2<? super R, ? super g_2, ? extends R> operation) {
         return operation.invoke(left.j(initial, operation), element);
      }

      @Override
      public <E extends g_2> E k(h_2<E> key) {
         E found = element.k(key);
         return found != null ? found : left.k(key);
      }

      @Override
      public i_2 minusKey(h_2<?> key) {
         if (element.k(key) != null) {
            return left;
         }
         i_2 newLeft = left.minusKey(key);
         if (newLeft == left) {
            return this;
         }
         return newLeft == j_2.b ? element : new Combined(newLeft, element);
      }
   }
}
