// Stand-in for kotlin.jvm.internal.ClassReference (a KClass wrapping a Java class).
package f0;

public final class c_2 implements j0.b_2, d_2 {
   private final Class<?> jClass;

   public c_2(Class<?> jClass) {
      this.jClass = jClass;
   }

   @Override
   public Class<?> a() {
      return jClass;
   }
}
