package unnamed;

import com.google.zxing.qrcode.decoder.Mode;

/**
 * One run of a classify plan that uses a single mode throughout.
 */
public final class Segment {
    /** Enclosing payload, shared rather than copied. */
    public final ValueTriple payload;
    /** Encoding mode shared by every code unit in the run. */
    public final Mode mode;
    /** Inclusive start offset in the payload. */
    public final int start;
    /** Index into the charset table; selects the charset for ECI and BYTE runs. */
    public final int charsetIndex;
    /** Number of payload characters in the run. */
    public final int length;

    /**
     * Nothing is checked here; start + length must stay within the payload text, or the substring
     * calls in getByteLength and toString throw.
     */
    public Segment(ValueTriple payload, Mode mode, int start, int charsetIndex, int length) {
        this.payload = payload;
        this.mode = mode;
        this.start = start;
        this.charsetIndex = charsetIndex;
        this.length = length;
    }

    /** Number of bytes this segment contributes to the bit stream. For BYTE mode
     *  this depends on the selected charset, so a non-Latin payload can be
     *  several bytes per character. */
    public final int getByteLength() {
        if (mode == Mode.BYTE) {
            // payload.tertiary must be a ValuePair holding the text first and the CharsetTable
            // second; any other shape fails these casts.
            ValuePair pair = (ValuePair) payload.tertiary;
            CharsetTable table = (CharsetTable) pair.second;
            String text = ((String) pair.first).substring(start, start + length);
            // Counts encoded bytes, not characters. For example, "é" under UTF-8 counts 2.
            return text.getBytes(table.entries[charsetIndex].charset()).length;
        }
        // Every other mode counts one unit per character.
        return length;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(mode);
        builder.append('(');
        ValuePair pair = (ValuePair) payload.tertiary;
        // ECI runs carry no text of their own, so the charset name is shown instead.
        if (mode == Mode.ECI) {
            CharsetTable table = (CharsetTable) pair.second;
            builder.append(table.entries[charsetIndex].charset().displayName());
        } else {
            String text = ((String) pair.first).substring(start, start + length);
            // Characters outside printable ASCII are shown as '.'
            StringBuilder printable = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                // Keeps only the range 0x20 to 0x7E.
                if (text.charAt(i) >= ' ' && text.charAt(i) <= '~') {
                    printable.append(text.charAt(i));
                } else {
                    printable.append('.');
                }
            }
            builder.append(printable.toString());
        }
        return builder.append(')').toString();
    }
}
