// Stand-in for BouncyCastle's DERUniversalString, wrapping the bcprov one.
package t0;

import org.bouncycastle.asn1.DERUniversalString;

public class h0_2 extends A_2 {
   public h0_2(DERUniversalString p) {
      super(p);
   }
}
