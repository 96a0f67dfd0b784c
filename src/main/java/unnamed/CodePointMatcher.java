package unnamed;

import java.util.function.IntPredicate;

/**
 * Tests one code point. Mode 2: the code point has a replacement in a single-line field. Other
 * modes test as CodePointPredicate does.
 */
public final class CodePointMatcher implements IntPredicate {
    public final int mode;

    public CodePointMatcher(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean test(int cp) {
        if (this.mode == 2) {
            return CodePointEscapes.replacementFor(cp) != null;
        }
        return new CodePointPredicate(this.mode).test(cp);
    }
}
