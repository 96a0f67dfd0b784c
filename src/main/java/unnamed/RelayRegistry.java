package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The relays an account runs on: the relay accounts it trusts, the relays whose lease is still
 * being opened (relay id to PendingRelay) and those with an open, active account (relay id to
 * RosterEntry). Moves between the two maps happen under lock.
 */
public final class RelayRegistry {
    public final Object lock = new Object();
    public final TrustStore accounts;
    public final ConcurrentHashMap pending = new ConcurrentHashMap();
    public final ConcurrentHashMap active = new ConcurrentHashMap();

    public RelayRegistry(TrustStore accounts) {
        this.accounts = accounts;
    }

    /** True while a lease for relayId is being opened. */
    public final boolean isPending(String relayId) {
        return this.pending.containsKey(relayId);
    }

    /** True when relayId has an open account that is still active. */
    public final boolean hasLease(String relayId) {
        RosterEntry account = relayId != null ? (RosterEntry) this.active.get(relayId) : null;
        return account != null && account.isActive();
    }

    /**
     * Ends a pending opening with error: the entry is dropped if it is still the registered one,
     * its future fails, and an account it had already published is removed and closed.
     */
    public final void fail(String relayId, PendingRelay entry, Throwable error) {
        synchronized (this.lock) {
            this.pending.remove(relayId, entry);
        }
        entry.future.completeExceptionally(error);
        RosterEntry account = entry.account;
        if (account != null) {
            this.active.remove(relayId, account);
            account.close();
        }
    }
}
