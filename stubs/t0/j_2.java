// Stand-in for BouncyCastle's ASN1GeneralizedTime, handing on to bcprov.
package t0;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

public class j_2 extends s_2 {
   public j_2(String time) {
      super(new ASN1GeneralizedTime(time));
   }
}
