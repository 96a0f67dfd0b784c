package unnamed;

import java.nio.charset.StandardCharsets;

/** Writes text into buffers as UTF-8 or one byte per char. */
public final class BufferEncoding {
    private BufferEncoding() {
    }

    /** The number of bytes the UTF-8 form of seq takes; a lone surrogate counts as one '?'. */
    public static int utf8Length(CharSequence seq) {
        int length = 0;
        for (int i = 0; i < seq.length(); i++) {
            char c = seq.charAt(i);
            if (c < 0x80) {
                length += 1;
            } else if (c < 0x800) {
                length += 2;
            } else if (Character.isHighSurrogate(c) && i + 1 < seq.length() && Character.isLowSurrogate(seq.charAt(i + 1))) {
                length += 4;
                i++;
            } else if (Character.isSurrogate(c)) {
                length += 1;
            } else {
                length += 3;
            }
        }
        return length;
    }

    /** Writes the first length chars of seq as UTF-8 at index and returns the bytes written. */
    public static int writeUtf8(AbstractByteBuf buf, int index, int utf8Length, CharSequence seq, int length) {
        byte[] bytes = seq.subSequence(0, length).toString().getBytes(StandardCharsets.UTF_8);
        buf.setBytes(index, 0, bytes.length, bytes);
        return bytes.length;
    }

    /** Writes the first length chars of seq at index, one byte each; other chars become '?'. */
    public static void writeAscii(AbstractByteBuf buf, int index, CharSequence seq, int length) {
        for (int i = 0; i < length; i++) {
            char c = seq.charAt(i);
            buf.setByte(index + i, c > 0xFF ? '?' : c);
        }
    }
}
