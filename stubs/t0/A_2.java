// Stand-in for BouncyCastle's ASN1String, wrapping a bcprov string primitive.
package t0;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

public class A_2 extends s_2 {
   protected A_2(ASN1Primitive p) {
      super(p);
   }

   /** getString. */
   public String e() {
      return ((ASN1String) a).getString();
   }
}
