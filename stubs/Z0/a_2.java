// Stand-in for BouncyCastle's unchecked encoding exception (an IllegalStateException).
package Z0;

public class a_2 extends IllegalStateException {
   public a_2(String message, int unused) {
      super(message);
   }

   public a_2(String message, Throwable cause, int unused) {
      super(message, cause);
   }
}
