// Stand-in for BouncyCastle's X500 name style (BCStyle), handing on to bcprov.
package L0;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.style.BCStyle;
import t0.p_2;

public class a_2 {
   public static final p_2 d = of(BCStyle.C);
   public static final p_2 e = of(BCStyle.CN);
   public static final p_2 f = of(BCStyle.SERIALNUMBER);
   public static final p_2 g = of(BCStyle.DN_QUALIFIER);
   public static final p_2 h = of(BCStyle.DATE_OF_BIRTH);
   public static final p_2 i = of(BCStyle.TELEPHONE_NUMBER);
   public static final p_2 j = of(BCStyle.E);
   public static final p_2 k = of(BCStyle.DC);
   public static final p_2 l = of(BCStyle.COUNTRY_OF_CITIZENSHIP);

   private static p_2 of(ASN1ObjectIdentifier oid) {
      return new p_2(oid.getId());
   }

   /** attrNameToOID. */
   public p_2 Q(String name) {
      return of(BCStyle.INSTANCE.attrNameToOID(name));
   }
}
