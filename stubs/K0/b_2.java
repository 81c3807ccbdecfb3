// Stand-in for BouncyCastle's RDN (a set of attribute type and value pairs).
package K0;

import t0.d0;

public class b_2 {
   public d0 b;

   /** getFirst, or null when the set is empty. */
   public a_2 i() {
      return b.b.length == 0 ? null : b.b[0];
   }

   /** getTypesAndValues. */
   public a_2[] j() {
      return b.b.clone();
   }
}
