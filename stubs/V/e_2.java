// Stand-in for kotlin.collections.CollectionsKt (joinToString with default arguments).
package V;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class e_2 {
   private e_2() {
   }

   // Null separator, prefix, postfix or transform means the Kotlin default; the mask is not read.
   public static String R(Iterable<?> iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, e0.l_2 transform, int mask) {
      Function1<Object, CharSequence> function = transform == null ? null : value -> (CharSequence) transform.i(value);
      return CollectionsKt.joinToString(iterable, separator == null ? ", " : separator, prefix == null ? "" : prefix,
            postfix == null ? "" : postfix, -1, "...", function);
   }
}
