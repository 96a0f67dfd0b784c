/*
 * Advances a three-flag state against a CodeBlock. A missing or foreign Flags becomes a fresh
 * FlagState with every flag false. The emptiness stage runs first, then the fullness stage if
 * checkFull is set. Each passed stage is recorded, so it is not checked again on later calls.
 */
package unnamed;

public final class ContinueCondition implements Transformer {
    public final boolean stopWhenEmpty;
    public final boolean checkFull;
    public final CodeBlock source;

    public ContinueCondition(CodeBlock source, boolean stopWhenEmpty, boolean checkFull) {
        this.stopWhenEmpty = stopWhenEmpty;
        this.checkFull = checkFull;
        this.source = source;
    }

    @Override
    public final Flags transform(Flags prev) {
        FlagState flags;
        if (prev instanceof FlagState) {
            flags = (FlagState) prev;
        } else {
            flags = null;
        }

        if (flags == null) {
            flags = new FlagState();
            flags.muted = false;
            flags.hidden = false;
            flags.pinned = false;
        }

        // Muted is terminal, so a muted state is returned as is. Example: with stopWhenEmpty false
        // and a non-empty source, the state is muted at once; with stopWhenEmpty true, hidden is
        // set whatever the source holds.
        if (!flags.muted) {
            if (!flags.hidden) {
                if (!this.stopWhenEmpty && !this.source.isEmpty()) {
                    flags.muted = true;
                    return flags;
                }
                flags.hidden = true;
            }
            if (this.checkFull && !flags.pinned) {
                if (!this.source.isFull()) {
                    flags.muted = true;
                    return flags;
                }
                flags.pinned = true;
            }
        }
        return flags;
    }
}
