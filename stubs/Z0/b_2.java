// Stand-in for BouncyCastle's Hex encoder, handing on to bcprov.
package Z0;

import org.bouncycastle.util.encoders.Hex;

public class b_2 {
   /** The shared decoder. */
   public static final b_2 a = new b_2();

   /** Hex-encodes the first len bytes. */
   public static byte[] a(byte[] data, int len) {
      return Hex.encode(data, 0, len);
   }

   /** Decodes len hex characters of s starting at off. */
   public byte[] A(String s, int off, int len) {
      return Hex.decodeStrict(s, off, len);
   }
}
