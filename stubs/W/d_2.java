// Stand-in for kotlin.coroutines.Continuation (marker; the project calls none of its members).
package W;

public interface d_2 {
}
