// Stand-in for BouncyCastle's DERUTF8String, handing on to bcprov.
package t0;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.util.Strings;

public class g0_2 extends A_2 {
   /** Built from the UTF-8 bytes of the string. */
   public g0_2(byte[] utf8) {
      super(new DERUTF8String(Strings.fromUTF8ByteArray(utf8)));
   }
}
