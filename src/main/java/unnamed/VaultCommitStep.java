package unnamed;

import java.util.List;
import java.util.Set;

/**
 * Decompiled commit step of the private vault (mode 5): replaces the entries named in expected
 * with the after list in one store commit, under the guard the vault hands in.
 */
public final class VaultCommitStep implements Operation {
    public final EncryptedStore storage;
    public final Set expected;
    public final List after;
    public final int mode;

    public VaultCommitStep(EncryptedStore storage, Set expected, List after, int mode) {
        this.storage = storage;
        this.expected = expected;
        this.after = after;
        this.mode = mode;
    }

    @Override
    public Object invoke(Object guard) {
        return this.storage.open(this.expected, this.after, (Task) guard);
    }
}
