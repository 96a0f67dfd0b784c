/*
 * One callable reference that runs a different bound call on receiver for each kind. Kinds that
 * only act, such as 2, 6 and 16, return UnitType.a. The default branch builds an id-to-message map
 * from a roster and caches it under a stamp. A cached map is returned only when the stamp is even
 * and unchanged across two reads.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SwitchSupplier<T> extends CallableReference implements Task<T> {
    /**
     * Fixed at construction, and picks the branch in invoke; receiver must be of the type that
     * branch casts to, or the cast throws.
     */
    public final int kind;

    public SwitchSupplier(int arity, Object owner, Class klass, String name, String descriptor, int kind) {
        super(arity, owner, klass, name, descriptor);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ((DraraNexSharedNoteClient) this.receiver).current();
            case 1:
                return ((AppSession) this.receiver).isRunning();
            case 2: {
                AppSession session = (AppSession) this.receiver;
                // Halts, refreshes and releases the session in that order.
                session.halt();
                session.refresh();
                session.release();
                return UnitType.a;
            }
            case 3:
                return ((ManagedResource) this.receiver).isUsable();
            case 4:
                return ((RecoverySession) this.receiver).allowed();
            case 5:
                return ((Session3) this.receiver).isReady();
            case 6:
                ((AppSession) this.receiver).refresh();
                return UnitType.a;
            case 7:
                return ((AppSession) this.receiver).isRunning();
            case 8:
                return ((AppSession) this.receiver).status();
            case 9:
                return ((PeerConnection) this.receiver).isOwnerAvailable();
            case 10:
                return ((AppSession) this.receiver).status();
            case 11:
                return ((PeerConnection) this.receiver).isActive();
            case 12: {
                TunnelSession tunnel = (TunnelSession) this.receiver;
                // Returns null once the tunnel has retried.
                return !tunnel.retried ? tunnel.startedAt : null;
            }
            case 13:
                return ((TunnelSession) this.receiver).window;
            case 14:
                return ((TunnelSession) this.receiver).timer.elapsed();
            case 15:
                return ((PeerConnection) this.receiver).isActive();
            case 16:
                ((TunnelSession) this.receiver).flushPending();
                return UnitType.a;
            case 17:
                return ((TunnelSession) this.receiver).timer.elapsed();
            case 18:
                return ((PeerConnection) this.receiver).isPeerListed();
            case 19:
                return ((PeerConnection) this.receiver).isPeerListed();
            case 20:
                return ((TunnelSession) this.receiver).timer.elapsed();
            case 21:
                return ((AppSession) this.receiver).status();
            case 22:
                return ((SecretBundle) this.receiver).listEntries();
            case 23:
                return ((PeerConnection) this.receiver).isActive();
            case 24:
                return ((PumpSession) this.receiver).isValid();
            case 25:
                return ((AppSession) this.receiver).isRunning();
            case 26:
                return ((PeerConnection) this.receiver).isOwnerAvailable();
            case 27:
                return ((SecretBundle) this.receiver).isOpen();
            case 28:
                return ((SecretBundle) this.receiver).isOpen();
            default: {
                KeyTriple cache = (KeyTriple) this.receiver;
                Map result;
                // Invocations on the same cache run one at a time, so the stamp reads and the
                // cache update cannot interleave.
                synchronized (cache) {
                    Map loaded;
                    try {
                        // Reuse the cached map while the stamp is even and unchanged.
                        cache.first.invoke();
                        long stamp = ((Number) cache.second.invoke()).longValue();
                        PendingFlag cached = cache.pending;
                        // Example: stamp 4 with a cached entry for stamp 4 returns the cache if
                        // the re-read gives 4 again; a re-read of 6 falls through to a rebuild.
                        if ((stamp & 1L) == 0L && cached != null && cached.stamp == stamp) {
                            cache.first.invoke();
                            if (((Number) cache.second.invoke()).longValue() == stamp) {
                                return cached.value;
                            }
                        }
                        AccountRosterSnapshot roster = (AccountRosterSnapshot) cache.third.invoke();
                        cache.first.invoke();
                        // An odd stamp never hits the cache, and a roster with an odd stamp fails
                        // with STALE.
                        if ((roster.stamp & 1L) != 0L) {
                            throw new ProtocolException2(ErrorReason.STALE);
                        }
                        Iterable entries = roster.entries;
                        int collectionSize = Capacity.mapCapacity(CollectionUtil.collectionSizeOrDefault(entries));
                        // The map capacity is never below 16.
                        int capacity = collectionSize < 16 ? 16 : collectionSize;
                        Map destination = new LinkedHashMap<>(capacity);
                        for (AccountTableEntry entry : (Iterable<AccountTableEntry>) entries) {
                            // If two entries share an id, the later message replaces the earlier
                            // one.
                            destination.put(entry.id, entry.message);
                        }
                        loaded = Collections.unmodifiableMap(destination);
                        cache.first.invoke();
                        long currentStamp = ((Number) cache.second.invoke()).longValue();
                        long rosterStamp = roster.stamp;
                        // The new map is cached only if the stamp has not moved since the roster
                        // was read; otherwise the cache is cleared, but the freshly built map is
                        // still returned.
                        cache.pending = currentStamp == rosterStamp ? new PendingFlag(rosterStamp, loaded) : null;
                    } catch (Exception e) {
                        // Any failure leaves no cached map behind before the exception propagates.
                        cache.pending = null;
                        throw e;
                    }
                    result = loaded;
                }
                return result;
            }
        }
    }
}
