package common;

/** Hands a payload with its generation on to the listener that the engine sets. */
public final class Dispatcher {
    public Listener listener;

    public interface Listener {
        void dispatch(int generation, Object value);
    }
}
