package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What a guarded trust-store step checks before and after it runs: the open flag of its owner and
 * the trust store, when there is one, being ready.
 */
public final class TrustReadGuard {
    public final TrustStore store;
    public final AtomicBoolean isOpen = new AtomicBoolean(true);

    public TrustReadGuard(TrustStore store) {
        this.store = store;
    }
}
