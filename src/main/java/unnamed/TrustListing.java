package unnamed;

import java.util.List;

/**
 * The trust store's entries as listed, with the lock token of each account as the trust state had
 * them when the listing was taken: stateHolder's first maps account id to token, its second is
 * the trust state holder, so a later check can tell whether an entry was replaced since.
 */
public final class TrustListing {
    public final List entries;
    public final DualHolder stateHolder;

    public TrustListing(List entries, DualHolder stateHolder) {
        this.entries = entries;
        this.stateHolder = stateHolder;
    }
}
