// Stand-in for BouncyCastle's X500NameBuilder and JcaX509v3CertificateBuilder (merged), handing on to bcpkix.
package D;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;

public class a_2 {
   /** The default style. */
   public static final L0.a_2 e = K0.c_2.g;
   /** Name builder: the style and the RDNs added so far. */
   public final Object c;
   public final Vector<Object> d;
   private final JcaX509v3CertificateBuilder builder;

   public a_2(L0.a_2 style) {
      this.c = style;
      this.d = new Vector<>();
      this.builder = null;
   }

   public a_2(K0.c_2 issuer, BigInteger serial, Date notBefore, Date notAfter, K0.c_2 subject, PublicKey key) {
      this.c = null;
      this.d = null;
      this.builder = new JcaX509v3CertificateBuilder(toX500Name(issuer), serial, notBefore, notAfter, toX500Name(subject), key);
   }

   /** build. */
   public O0.a_2 y(ContentSigner signer) {
      // BouncyCastle's build returns the certificate holder itself; here it is wrapped in O0.a_2.
      return new O0.a_2(builder.build(signer));
   }

   private static X500Name toX500Name(K0.c_2 name) {
      RDN[] rdns = new RDN[name.e.length];
      for (int i = 0; i < rdns.length; i++) {
         K0.a_2[] values = name.e[i].j();
         AttributeTypeAndValue[] bcValues = new AttributeTypeAndValue[values.length];
         for (int k = 0; k < values.length; k++) {
            bcValues[k] = new AttributeTypeAndValue(new ASN1ObjectIdentifier(values[k].b.u()), values[k].c.d().a);
         }
         rdns[i] = new RDN(bcValues);
      }
      return new X500Name(rdns);
   }
}
