/*
 * Formats a Byte as two lowercase hex digits; the mask with 255 turns -1 into "ff".
 */
package app.audio;

public final class HexFormatter implements e0.l_2 {
   @Override
   public final Object i(Object value) {
      return String.format("%02x", (Byte) value & 255);
   }
}
