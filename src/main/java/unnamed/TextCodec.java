package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Text of the 8-bit ASN.1 string types: each byte one character.
 */
public final class TextCodec {
    private TextCodec() {
    }

    public static String fromBytes(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public static String decode(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }
}
