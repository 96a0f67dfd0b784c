package unnamed;

import java.util.List;

/**
 * The account's pending deliveries with the vault's operation count they were read at. An odd
 * count, or one that moved meanwhile, means the read overlapped an update.
 */
public final class AccountRosterSnapshot {
    public final long stamp;
    public final List entries;

    public AccountRosterSnapshot(long stamp, List entries) {
        this.stamp = stamp;
        this.entries = entries;
    }
}
