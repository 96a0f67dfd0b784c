/*
 * Tracks relay leases by principal id and releases them when they expire, when the trust store no
 * longer matches them, or when the store key changes. Work runs through runLocked, which holds the
 * lock while the action queues resources to close, then closes them after the lock is released and
 * ignores close failures. release marks a lease inactive, drops it from the map and queues its
 * session, channel and pending closeables. releaseAll, releaseIfExpired and reconcile are built on
 * release.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public final class RelayServiceOwner implements AutoCloseable {
    /**
     * Key used by the last reconcile; a different key releases every lease before the new entries
     * are checked.
     */
    public String lastKey;
    /**
     * When set, reconcile fails with CLOSED and releaseIfExpired returns false.
     */
    public boolean closed;
    public final NoopSupplier clock;
    public final Action2 cleanupTask;
    public final Action2 connector;
    public final Object lock;
    public final LinkedHashMap entries;
    // The leases by principal id, under the name the acquisition reads them by.
    public final LinkedHashMap activeBindings;
    /** Opens the channel of a relay service record, as a lease handle; nothing is leased without it. */
    public Action2 sessionFactory;

    public RelayServiceOwner(NoopSupplier clock, SwitchingTask connector) {
        this.clock = clock;
        this.cleanupTask = new MultiFunction(29);
        this.connector = connector;
        this.lock = new Object();
        // entries and activeBindings name the same map, so a change through either shows through
        // the other.
        this.entries = this.activeBindings = new LinkedHashMap();
    }

    /**
     * Fresh means now lies in the half-open range [validFrom, validUntil) and the channel is open;
     * e.g. validFrom 10 and validUntil 20 accept now 19 but reject 20.
     */
    public static boolean isFresh(RelayLease lease, long now) {
        return now >= lease.validFrom && now < lease.validUntil && !lease.handle.channel.closed;
    }

    /**
     * Releasing is idempotent: an inactive lease returns at once, so nothing is queued twice.
     */
    public final void release(RelayLease relayLease, List pendingCloses) {
        boolean active = relayLease.active;
        AbstractCollection pending = relayLease.pending;
        String id = relayLease.key.id;
        if (!active) {
            return;
        }
        relayLease.active = false;
        LinkedHashMap map = this.entries;
        // Removes the map entry only if it still holds this lease, so a different lease stored
        // under the same id stays.
        if (map.get(id) == relayLease) {
            map.remove(id);
        }
        DirectoryLease session = relayLease.session;
        if (session != null) {
            pendingCloses.add(session);
        }
        // Closing is deferred: resources go into pendingCloses, which runLocked closes after
        // leaving the lock.
        pendingCloses.add(relayLease.handle.channel);
        pendingCloses.addAll(pending);
        pending.clear();
    }

    @Override
    public final void close() {
        // Runs through runLocked, so anything the callback queues is closed outside the lock.
        this.runLocked(new OwnerCallback(this, 1));
    }

    /**
     * True only if the owner is open and the lease is active and fresh. A stale lease is released,
     * and a clock failure releases every lease.
     */
    public final boolean releaseIfExpired(RelayLease lease, List pendingCloses) {
        if (!this.closed && lease.active) {
            long now;
            try {
                now = ((Number) this.clock.get()).longValue();
            }
            catch (Exception e) {
                this.releaseAll(pendingCloses);
                return false;
            }
            if (!isFresh(lease, now)) {
                this.release(lease, pendingCloses);
                return false;
            }
            return true;
        }
        return false;
    }

    public final void releaseAll(List pendingCloses) {
        Collection values = this.entries.values();
        for (RelayLease lease : (List<RelayLease>) Lists.snapshot(values)) {
            this.release(lease, pendingCloses);
        }
    }

    /** The acquisition's names for reconcile, release, releaseAll and releaseIfExpired. */
    public final LinkedHashMap resolveRoutes(TrustStore trustStore, String key, List pendingCloses) {
        return reconcile(trustStore, key, pendingCloses);
    }

    public final void _delete(RelayLease lease, List pendingCloses) {
        release(lease, pendingCloses);
    }

    public final void _deletePrincipal(List pendingCloses) {
        releaseAll(pendingCloses);
    }

    public final boolean accept(RelayLease lease, List pendingCloses) {
        return releaseIfExpired(lease, pendingCloses);
    }

    @Override
    public String toString() {
        return "RelayServiceRuntimeOwner(REDACTED)";
    }

    /**
     * The caller gets the action's result only if it returns normally, but the queued closes run
     * either way, in queue order.
     */
    public final Object runLocked(Action2 action) {
        ArrayList pendingCloses = new ArrayList();
        Object result;
        try {
            synchronized (this.lock) {
                result = action.apply(pendingCloses);
            }
        }
        finally {
            int size = pendingCloses.size();
            for (int index = 0; index < size; index++) {
                AutoCloseable closeable = (AutoCloseable) pendingCloses.get(index);
                try {
                    ResourceUtils.closeResource(closeable);
                }
                catch (Throwable ignored) {
                    // Close failures are ignored so the remaining resources still get closed.
                }
            }
        }
        return result;
    }

    /**
     * Needs a non-empty key and returns the trust store's entries by id, where a later duplicate
     * id replaces an earlier one. A lease stays only if its entry exists, is enabled, and matches
     * on key fingerprint, signature fingerprint and certificate fingerprint, and if it is still
     * fresh. Every other lease is released, and any exception releases all leases before it is
     * rethrown.
     */
    public final LinkedHashMap reconcile(TrustStore circleId, String key, List pendingCloses) {
        if (!this.closed) {
            try {
                Pairs.check(key.length() > 0);
                if (!Objects2.equal(this.lastKey, key)) {
                    this.releaseAll(pendingCloses);
                    this.lastKey = key;
                }
                Iterable accounts = circleId.listEntries();
                int capacity = Capacities.initialCapacity(CollectionUtil.sizeOrDefault(accounts));
                // The map starts with room for at least 16 entries.
                if (capacity < 16) {
                    capacity = 16;
                }
                LinkedHashMap byId = new LinkedHashMap(capacity);
                for (Object account : accounts) {
                    byId.put(((AccountEntry) account).key.id, account);
                }
                long now = ((Number) this.clock.get()).longValue();
                Collection values = this.entries.values();
                for (RelayLease lease : (List<RelayLease>) Lists.snapshot(values)) {
                    AccountEntry entry = (AccountEntry) byId.get(lease.key.id);
                    if (entry != null && entry.enabled && entry.key.fingerprint.equals(lease.key.fingerprint)) {
                        Signature signature = entry.signature;
                        String signatureFingerprint = signature != null ? signature.fingerprint : null;
                        Signature binding = lease.binding;
                        if (Objects2.equal(signatureFingerprint, binding != null ? binding.fingerprint : null)) {
                            RelayPrincipalCertificate certificate = entry.certificate;
                            String certificateFingerprint = certificate != null ? certificate.fingerprint : null;
                            DirectoryLease session = lease.session;
                            if (Objects2.equal(certificateFingerprint, session != null ? ((RelayPrincipalCertificate) session.certificate).fingerprint : null) && isFresh(lease, now)) {
                                continue;
                            }
                        }
                    }
                    this.release(lease, pendingCloses);
                }
                return byId;
            }
            catch (Exception exception) {
                this.releaseAll(pendingCloses);
                throw exception;
            }
        }
        // A closed owner accepts no reconcile.
        Failures.failState(ErrorKind2.CLOSED);
        return null;
    }
}
