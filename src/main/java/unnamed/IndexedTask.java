package unnamed;

import java.util.UUID;

/**
 * Decompiled no-argument lambdas; mode 21 makes a new random id for a private object, in the
 * lowercase UUID form the vault checks ids against.
 */
public final class IndexedTask implements Task {
    public final int mode;

    public IndexedTask(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        return UUID.randomUUID().toString();
    }
}
