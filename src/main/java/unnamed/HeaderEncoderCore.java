package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Encodes a header list into an HPACK header block (RFC 7541): every field as a literal header
 * field without indexing with a new name (section 6.2.2), strings as raw octets (section 5.2).
 */
public final class HeaderEncoderCore {
    public final HeaderTableState table;

    public HeaderEncoderCore(HeaderTableState table) {
        this.table = table;
    }

    public byte[] encode(EntryList headers) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object item : headers) {
            Map.Entry entry = (Map.Entry) item;
            out.write(0x00);
            writeString(out, String.valueOf(entry.getKey()).toLowerCase(java.util.Locale.ROOT));
            writeString(out, String.valueOf(entry.getValue()));
        }
        return out.toByteArray();
    }

    private static void writeString(ByteArrayOutputStream out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInteger(out, 0x00, 7, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /** An integer with an N-bit prefix (RFC 7541, section 5.1). */
    static void writeInteger(ByteArrayOutputStream out, int mask, int prefixBits, int value) {
        int max = (1 << prefixBits) - 1;
        if (value < max) {
            out.write(mask | value);
            return;
        }
        out.write(mask | max);
        value -= max;
        while (value >= 0x80) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }
}
