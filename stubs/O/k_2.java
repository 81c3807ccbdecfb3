// Stand-in for kotlin.io.ExposingBufferByteArrayOutputStream (a ByteArrayOutputStream exposing its buffer).
package O;

import java.io.ByteArrayOutputStream;

public final class k_2 extends ByteArrayOutputStream {
   public k_2(int size) {
      super(size);
   }

   public byte[] b() {
      return buf;
   }
}
