package unnamed;

import java.util.List;

/**
 * The trust store's entries as listed, with the holder of each account's lock as the trust state
 * had them when the listing was taken (first the state holder, second account id to lock).
 */
public final class TrustListing {
    public final List entries;
    public final DualHolder locks;

    public TrustListing(List entries, DualHolder locks) {
        this.entries = entries;
        this.locks = locks;
    }
}
