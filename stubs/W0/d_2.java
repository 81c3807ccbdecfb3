// Stand-in for BouncyCastle's OperatorCreationException, a checked exception.
package W0;

public class d_2 extends Exception {
   public d_2(String message, Throwable cause) {
      super(message, cause);
   }
}
