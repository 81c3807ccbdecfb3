// Stand-in for kotlin.reflect.KClass (marker interface for a Kotlin class reference).
package j0;

public interface b_2 {
}
