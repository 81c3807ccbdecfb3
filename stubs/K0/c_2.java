// Stand-in for BouncyCastle's X500Name, parsed through MediaUtils.appendRdn.
package K0;

import java.util.Hashtable;

import app.media.util.MediaUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.style.BCStyle;
import t0.p_2;

public class c_2 {
   /** The default style. */
   public static final L0.a_2 g = new L0.a_2();
   /** The RDNs, in order. */
   public final b_2[] e;

   /** Splits dn at commas that are neither quoted nor escaped and adds one RDN per part. */
   public c_2(String dn) {
      D.a_2 builder = new D.a_2(g);
      int start = 0;
      boolean escaped = false;
      boolean quoted = false;
      for (int i = 0; i < dn.length(); i++) {
         char ch = dn.charAt(i);
         if (escaped) {
            escaped = false;
         } else if (ch == '"') {
            quoted = !quoted;
         } else if (!quoted && ch == '\\') {
            escaped = true;
         } else if (!quoted && ch == ',') {
            MediaUtils.appendRdn(builder, dn.substring(start, i));
            start = i + 1;
         }
      }
      if (escaped || quoted) {
         throw new IllegalArgumentException("badly formatted directory string");
      }
      MediaUtils.appendRdn(builder, dn.substring(start));
      this.e = builder.d.toArray(new b_2[0]);
   }

   @Override
   public String toString() {
      Hashtable<p_2, String> names = new Hashtable<>();
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < e.length; i++) {
         a_2[] values = e[i].j();
         for (int k = 0; k < values.length; k++) {
            String name = BCStyle.INSTANCE.oidToDisplayName((ASN1ObjectIdentifier) values[k].b.a);
            if (name != null) {
               names.put(values[k].b, name);
            }
            sb.append(k == 0 ? (i == 0 ? "" : ",") : "+");
            MediaUtils.appendRdnEntry(sb, values[k], names);
         }
      }
      return sb.toString();
   }
}
