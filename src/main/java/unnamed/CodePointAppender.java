/*
 * Appends each code point it receives to a shared StringBuilder, writing the CodePointEscapes
 * replacement text instead whenever one exists.
 */
package unnamed;

import java.util.function.IntConsumer;

/**
 * Accoda ogni code point al builder, usando la sostituzione quando ne esiste una.
 */
public final class CodePointAppender implements IntConsumer {
    /** @see #accept(int) */
    public final int mode;
    public final StringBuilder builder;

    /**
     * The builder is stored, not copied, so callers read the accumulated text from the same
     * StringBuilder they passed in.
     */
    public CodePointAppender(StringBuilder builder, int mode) {
        this.mode = mode;
        this.builder = builder;
    }

    @Override
    public void accept(int cp) {
        switch (mode) {
            case 0 -> {
                // A null replacement means no substitution, and the code point is appended as is.
                // A supplementary code point is written by appendCodePoint as a surrogate pair.
                var replacement = CodePointEscapes.replacementFor(cp);
                if (replacement != null) {
                    builder.append(replacement);
                } else {
                    builder.appendCodePoint(cp);
                }
            }
            default -> {
                var replacement = CodePointEscapes.replacementFor(cp);
                if (replacement != null) {
                    builder.append(replacement);
                } else {
                    builder.appendCodePoint(cp);
                }
            }
        }
    }
}
