// Stand-in for BouncyCastle's ASN1Set, here holding the single attribute of an RDN.
package t0;

public class d0 {
   /** The elements of the set. */
   public final K0.a_2[] b;
   public int d;

   public d0(K0.a_2 element) {
      this.b = new K0.a_2[] {element};
   }
}
