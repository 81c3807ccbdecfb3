// Stand-in for Flutter's message reply: the engine hands the Dart side's reply to o.
package O;

public interface b_2 {
    void o(Object reply);
}
