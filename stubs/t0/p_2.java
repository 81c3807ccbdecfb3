// Stand-in for BouncyCastle's ASN1ObjectIdentifier, handing on to bcprov.
package t0;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class p_2 extends s_2 {
   public p_2(String id) {
      super(new ASN1ObjectIdentifier(id));
   }

   /** equals for identifiers. */
   public boolean n(p_2 other) {
      return other != null && a.equals(other.a);
   }

   /** getId. */
   public String u() {
      return ((ASN1ObjectIdentifier) a).getId();
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof p_2 && n((p_2) o);
   }

   @Override
   public int hashCode() {
      return a.hashCode();
   }
}
