package unnamed;

/**
 * What a single-line text field puts in place of a code point: a space for a tab or a line or
 * paragraph break, nothing for any other control character; null keeps the code point.
 */
public final class CodePointEscapes {
    private CodePointEscapes() {
    }

    public static String replacementFor(int cp) {
        switch (cp) {
            case '\t':
            case '\n':
            case 0x0B:
            case '\f':
            case '\r':
            case 0x85:
            case 0x2028:
            case 0x2029:
                return " ";
            default:
                return Character.isISOControl(cp) ? "" : null;
        }
    }
}
