package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A string of one-byte characters, kept as bytes, as HTTP names such as methods and header names
 * are sent. Equality and hash are over the bytes.
 */
public final class AsciiString implements CharSequence, Comparable {
    public final byte[] value;
    private String string;

    public AsciiString(byte[] value) {
        this.value = value;
    }

    public AsciiString(CharSequence text) {
        int length = text.length();
        this.value = new byte[length];
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            // Characters beyond one byte become '?', as an ASCII encoder would write them.
            this.value[i] = (byte) (c > 0xff ? '?' : c);
        }
    }

    /** An AsciiString of text that keeps text as its toString. */
    public static AsciiString b(String text) {
        AsciiString s = new AsciiString(text);
        s.string = text;
        return s;
    }

    @Override
    public int length() {
        return value.length;
    }

    @Override
    public char charAt(int index) {
        return (char) (value[index] & 0xff);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return new AsciiString(Arrays.copyOfRange(value, start, end));
    }

    @Override
    public int compareTo(Object other) {
        return toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AsciiString && Arrays.equals(value, ((AsciiString) obj).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        String s = string;
        if (s == null) {
            s = new String(value, StandardCharsets.ISO_8859_1);
            string = s;
        }
        return s;
    }
}
