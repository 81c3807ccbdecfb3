// Stand-in for BouncyCastle's ASN1Object (an ASN1Encodable), handing on to bcprov for the encodings.
package t0;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;

public abstract class f_2 {
   /** toASN1Primitive. */
   public abstract s_2 d();

   /** getEncoded. */
   public byte[] h() throws IOException {
      return d().a.getEncoded();
   }

   /** getEncoded("DER"). */
   public byte[] g() throws IOException {
      return d().a.getEncoded(ASN1Encoding.DER);
   }
}
