// Stand-in for the Flutter engine type that updateWindowSize is given.
package T;

public interface b_2 {
}
