package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The lowercase hex digits and their decoding; whitespace between digits is skipped.
 */
public final class HexTable {
    public final byte[] digits = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    /** Decodes length characters of text from offset. */
    public byte[] decodeRange(int offset, int length, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(length / 2);
        int high = -1;
        for (int i = offset; i < offset + length; i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            int digit = Character.digit(c, 16);
            if (digit < 0) {
                throw new IOException("invalid characters encountered in Hex string");
            }
            if (high < 0) {
                high = digit;
            } else {
                out.write(high << 4 | digit);
                high = -1;
            }
        }
        if (high >= 0) {
            throw new IOException("invalid characters encountered in Hex string");
        }
        return out.toByteArray();
    }
}
