package util;

public final class HexUtils {
    private HexUtils() {
    }

    // Joins the formatter's text for each byte, with no separator.
    public static String join(byte[] bytes, e0.l_2 formatter) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(formatter.i(b));
        }
        return builder.toString();
    }
}
