package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Byte-string and text conversions of the ASN.1 string types and protocol labels.
 */
public final class ByteStrings {
    private ByteStrings() {
    }

    /** Each byte as one character (ISO-8859-1). */
    public static String fromBytes(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public static String toText(byte[] data) {
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    /** The text encoded in charset (the second charset is the same, kept by the callers). */
    public static byte[] encode(Charset charset, String text, Charset unused) {
        return text.getBytes(charset);
    }
}
