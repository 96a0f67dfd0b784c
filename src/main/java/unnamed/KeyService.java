package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Opens conversations about contacts' device keys. Its directory resolves a key address to the
 * account serving it; the pool hands out one lease at a time per account, and a lease is checked
 * against its account before and after use.
 */
public final class KeyService {
    public final AtomicBoolean closed = new AtomicBoolean();
    public final Pool pool = new Pool(this);

    /** The service resolves addresses itself. */
    public final KeyService directory() {
        return this;
    }

    public final AccountRef resolve(KeyAddress address) {
        return new AccountRef(address.accountId);
    }

    /** The service serves every account while it is open. */
    public final boolean isAvailable(String accountId) {
        return !closed.get();
    }

    /** A lease counts only while it is open, for this account, and the service is not closed. */
    public final void verify(AccountRef account, ServiceLease lease) {
        if (closed.get() || lease.closed.get() || !lease.client.accountId.equals(account.accountId)) {
            throw new IllegalStateException("Check failed.");
        }
    }

    /** At most one lease per account at a time. */
    public static final class Pool {
        private final KeyService service;
        private final Set<String> leased = ConcurrentHashMap.newKeySet();

        Pool(KeyService service) {
            this.service = service;
        }

        public final ServiceLease acquire(String accountId) {
            if (!leased.add(accountId)) {
                throw new IllegalStateException("Check failed.");
            }
            return new ServiceLease(new AccountRef(accountId), service);
        }

        final void release(String accountId) {
            leased.remove(accountId);
        }
    }
}
