// Stand-in for kotlin.internal.PlatformImplementations.ReflectThrowable (the cached Throwable.addSuppressed method).
package Z;

import java.lang.reflect.Method;

/**
 * Unlike Kotlin's ReflectThrowable, this caches no getSuppressed method.
 */
public final class a_2 {
   public static final Method a = find();

   private a_2() {
   }

   private static Method find() {
      try {
         return Throwable.class.getMethod("addSuppressed", Throwable.class);
      } catch (NoSuchMethodException e) {
         return null;
      }
   }
}
