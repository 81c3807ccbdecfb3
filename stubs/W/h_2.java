// Stand-in for kotlin.coroutines.CoroutineContext.Key (the key of a context element).
package W;

public interface h_2<E extends g_2> {
}
