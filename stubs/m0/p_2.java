// Stand-in for kotlinx.coroutines.CoroutineDispatcher (a continuation interceptor keyed by W.e_2.b).
package m0;

public abstract class p_2 implements W.f_2 {
}
