// Stand-in for Flutter's key event responder callback: told whether the Dart side handled a key event.
package F;

public interface E_2 {
    void a(boolean handled);
}
