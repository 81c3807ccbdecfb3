// Stand-in for BouncyCastle's DERIA5String, handing on to bcprov.
package t0;

import org.bouncycastle.asn1.DERIA5String;

public class W_2 extends A_2 {
   public W_2(String s) {
      super(new DERIA5String(s));
   }
}
