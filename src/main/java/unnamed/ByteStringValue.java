/*
 * Holds a BMP string as chars decoded from big-endian byte pairs and writes it back as a primitive
 * element with tag 30. The constructor pairs bytes into chars, and encodedLength and encodeTo both
 * size the body at two bytes per char. matchesValue and hashCode use only the char contents.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

// BMP string — UTF-16 BE on the wire, supports the full Unicode BMP.
public final class ByteStringValue extends Asn1Object implements Encodable {
    public final char[] chars;

    public ByteStringValue(byte[] string) {
        if (string == null) { ThrowHelpers.throwNullPointer("'string' cannot be null"); throw null; }
        int byteLength = string.length;
        // An odd byte count cannot split into 16-bit units, so it is reported as malformed: 5
        // bytes is rejected, while 4 bytes gives two chars.
        if ((byteLength & 1) != 0) { ErrorReporter.report("malformed BMPString encoding encountered"); throw null; }
        int charCount = byteLength / 2;
        char[] targetString = new char[charCount];
        for (int i = 0; i != charCount; i++) {
            // The shift sign-extends the high byte, but the char cast keeps only the low 16 bits,
            // so bytes 0xC3 0xA9 still give 0xC3A9.
            targetString[i] = (char)((string[i << 1] << 8) | (string[(i << 1) + 1] & 0xFF));
        }
        this.chars = targetString;
    }

    @Override
    public final String asString() { return new String(chars); }
    @Override
    public final boolean isConstructed() { return false; }
    @Override
    public final int encodedLength(boolean withTag) { return EntryStore.encodedLengthOf(chars.length * 2, withTag); }

    @Override
    public final void encodeTo(EntryStore out, boolean withTag) throws IOException {
        char[] chars = this.chars;
        int count = chars.length;
        out.writeTag(30, withTag);
        out.writeLength(count * 2);
        byte[] buffer = new byte[8];
        // Rounds the count down to a multiple of four so the loop emits whole 8-byte blocks; with
        // 10 chars it writes two blocks, then the tail writes the last 2 chars as 4 bytes.
        int pairCount = count & ~3;
        int i = 0;
        while (i < pairCount) {
            char c0 = chars[i];
            char c1 = chars[i + 1];
            char c2 = chars[i + 2];
            char c3 = chars[i + 3];
            i += 4;
            buffer[0] = (byte)(c0 >> 8);
            buffer[1] = (byte)c0;
            buffer[2] = (byte)(c1 >> 8);
            buffer[3] = (byte)c1;
            buffer[4] = (byte)(c2 >> 8);
            buffer[5] = (byte)c2;
            buffer[6] = (byte)(c3 >> 8);
            buffer[7] = (byte)c3;
            out.writeBytes(buffer, 0, 8);
        }
        if (i < count) {
            int c = 0;
            do {
                char c3 = chars[i++];
                buffer[c++] = (byte)(c3 >> 8);
                buffer[c++] = (byte)c3;
            } while (i < count);
            out.writeBytes(buffer, 0, c);
        }
    }

    @Override
    public final int hashCode() {
        char[] chars = this.chars;
        int i = chars.length;
        // Seeding with length plus one and folding chars from last to first means an empty string
        // hashes to 1.
        int hc = i + 1;
        while (--i >= 0) {
            hc = hc * 257 ^ chars[i];
        }
        return hc;
    }

    @Override
    public final boolean matchesValue(Asn1Object other) {
        if (!(other instanceof ByteStringValue))
                        return false;
        else
        {
                ByteStringValue s = (ByteStringValue)other;
                return Arrays.equals(chars, s.chars);
        }
    }

    @Override
    public final String toString() {
        return asString();
    }
}
