// Stand-in for BouncyCastle's Strings, handing on to bcprov.
package Y0;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.util.Strings;

public final class e_2 {
   public static String a(byte[] bytes) {
      return Strings.fromByteArray(bytes);
   }

   public static String b(byte[] utf8) {
      return Strings.fromUTF8ByteArray(utf8);
   }

   public static String d(String s) {
      return Strings.toLowerCase(s);
   }

   /** Writes the first count chars to out as UTF-8. */
   public static void e(char[] chars, int count, OutputStream out) throws IOException {
      Strings.toUTF8ByteArray(chars, 0, count, out);
   }
}
