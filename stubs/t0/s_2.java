// Stand-in for BouncyCastle's ASN1Primitive, wrapping a bcprov ASN1Primitive.
package t0;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERUniversalString;

public class s_2 extends f_2 {
   public final ASN1Primitive a;

   public s_2(ASN1Primitive a) {
      this.a = a;
   }

   @Override
   public s_2 d() {
      return this;
   }

   /** fromByteArray; string types come back as A_2. */
   public static s_2 o(byte[] data) throws IOException {
      ASN1Primitive p = ASN1Primitive.fromByteArray(data);
      if (p instanceof DERUniversalString) {
         return new h0_2((DERUniversalString) p);
      }
      return p instanceof ASN1String ? new A_2(p) : new s_2(p);
   }
}
