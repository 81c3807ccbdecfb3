// Stand-in for BouncyCastle's AttributeTypeAndValue (an attribute type and its value).
package K0;

import t0.f_2;
import t0.p_2;

public class a_2 {
   public final p_2 b;
   public final f_2 c;

   public a_2(p_2 type, f_2 value) {
      this.b = type;
      this.c = value;
   }
}
