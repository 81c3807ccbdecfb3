// Stand-in for BouncyCastle's X509CertificateHolder, wrapping the bcpkix one.
package O0;

import org.bouncycastle.cert.X509CertificateHolder;
import t0.f_2;
import t0.s_2;

public class a_2 {
   /** The certificate structure. */
   public final f_2 b;

   public a_2(X509CertificateHolder holder) {
      this.b = new s_2(holder.toASN1Structure().toASN1Primitive());
   }
}
