package unnamed;

import java.util.function.IntPredicate;

/**
 * Tests one code point. Mode 0: whitespace (so allMatch finds blank text). Mode 1: a control or
 * format character, which a title may not hold. Mode 4: an ISO control character, which a field
 * key or a nickname may not hold. Other modes: a character that a search discards,
 * anything but a letter or a digit.
 */
public final class CodePointPredicate implements IntPredicate {
    public final int mode;

    public CodePointPredicate(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean test(int cp) {
        switch (this.mode) {
            case 0:
                return Character.isWhitespace(cp) || Character.isSpaceChar(cp);
            case 1: {
                int type = Character.getType(cp);
                return type == Character.CONTROL || type == Character.FORMAT;
            }
            case 4:
                return Character.isISOControl(cp);
            default:
                return !Character.isLetterOrDigit(cp);
        }
    }
}
