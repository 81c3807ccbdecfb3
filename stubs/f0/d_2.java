// Stand-in for kotlin.jvm.internal.ClassBasedDeclarationContainer (gives the Java class behind it).
package f0;

public interface d_2 {
   Class<?> a();
}
