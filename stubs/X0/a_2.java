// Stand-in for BouncyCastle's JcaContentSignerBuilder, handing on to bcpkix.
package X0;

import java.security.PrivateKey;
import java.security.interfaces.ECKey;

import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class a_2 {
   /** A SHA256withECDSA signer for EC keys, SHA256withRSA otherwise. */
   public ContentSigner a(PrivateKey key) throws W0.d_2 {
      String algorithm = key instanceof ECKey ? "SHA256withECDSA" : "SHA256withRSA";
      try {
         return new JcaContentSignerBuilder(algorithm).build(key);
      } catch (OperatorCreationException e) {
         throw new W0.d_2(e.getMessage(), e);
      }
   }
}
