// Stand-in for BouncyCastle's DERPrintableString, handing on to bcprov.
package t0;

import org.bouncycastle.asn1.DERPrintableString;

public class b0_2 extends A_2 {
   public b0_2(String s) {
      super(new DERPrintableString(s));
   }
}
