/*
 * Keeps reservations that bind a session intent to a 64-character hex handle. It allows at most
 * two live entries per manager and, through the shared registry, at most two locked entries and
 * 128 session keys across all managers. A coordinated reservation starts RESERVED and accept moves
 * it to OPENING; other modes start in OPENING, which release removes. fence, a reached deadline, a
 * failed clock or drainKeys move entries to FENCING, which discard removes. The synchronized
 * methods change the registry's maps only under the registry's own lock, and once closed and empty
 * the manager unregisters itself.
 */
package unnamed;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ReservationManager {
    public static final RegexPattern handlePattern = new RegexPattern("[0-9a-f]{64}");
    public final Task clock;
    public final CertificateBase registry;
    /**
     * entries maps each live OwnerRef to its ReservationEntry. reservedByKey maps a session id to
     * the latest OwnerRef made for it; this class only adds to it, in reserveFor, so ids stay
     * there after their entries are removed.
     */
    public final LinkedHashMap entries = new LinkedHashMap();
    public final LinkedHashMap reservedByKey = new LinkedHashMap();
    public boolean clockEnabled = true;
    public Long lastClock;
    public boolean open;
    public ListenerAuthority lastKey;

    public ReservationManager(Task clock, CertificateBase registry) {
        this.clock = clock;
        this.registry = registry;
    }

    /**
     * Serialised entry point that always uses COORDINATED mode; reserveFor takes the same lock on
     * this manager.
     */
    public final synchronized OwnerRef reserve(ControlPairOpeningIntent key, String handle) {
        return reserveFor(key, handle, ReservationMode.COORDINATED);
    }

    public final synchronized OwnerRef reserveFor(ControlPairOpeningIntent key, String handle, ReservationMode mode) {
        if (!handlePattern.matches2(handle)) {
            ErrorReporter.throwIllegalArgument("Canonical 32-byte handle required");
            return null;
        }
        // Reading the clock first also fences entries whose deadline has passed, so the state
        // checks below see current states.
        long currentClock = this.readClock();
        // An intent that is stale, from another authority, or already expired at this reading
        // falls through to the null at the end.
        if (this.isCurrent(key) && key.expiresAtMs > currentClock) {
            OwnerRef existingRef = (OwnerRef) reservedByKey.get(key.sessionId);
            String existingHandle = existingRef != null ? existingRef.handle : null;
            // A repeat with the same handle, intent and mode returns the existing reference only
            // in COORDINATED mode while its entry is RESERVED or OPENING; any other repeat gets
            // null.
            if (Equality.areEqual(existingHandle, handle) && existingRef.intent.equals(key) && existingRef.mode == mode) {
                if (mode == ReservationMode.COORDINATED) {
                    Set states = ByteArrays.setOf(new RelationState[]{RelationState.RESERVED, RelationState.OPENING});
                    ReservationEntry entry = (ReservationEntry) this.entries.get(existingRef);
                    if (ListUtil.contains(states, entry != null ? entry.state : null)) {
                        return existingRef;
                    }
                }
            } else {
                // A new reservation is refused when there are already two live entries, when 128
                // session ids are stored and this id is new, when a live entry has the same
                // session id, or when any stored reference holds the handle.
                if (this.entries.size() >= 2) return null;
                if (existingRef == null && reservedByKey.size() >= 128) return null;
                Set entryKeySet = this.entries.keySet();
                boolean identifierDuplicate = false;
                Iterator identifierIter = entryKeySet.iterator();
                while (identifierIter.hasNext()) {
                    if (((OwnerRef) identifierIter.next()).intent.sessionId.equals(key.sessionId)) {
                        identifierDuplicate = true;
                        break;
                    }
                }
                // Because of the session-id check, a replacement for a session only proceeds after
                // its earlier entry has been released or discarded.
                if (identifierDuplicate) return null;
                Collection reservedValues = reservedByKey.values();
                boolean handleDuplicate = false;
                Iterator handleIter = reservedValues.iterator();
                while (handleIter.hasNext()) {
                    if (((OwnerRef) handleIter.next()).handle.equals(handle)) {
                        handleDuplicate = true;
                        break;
                    }
                }
                if (handleDuplicate) return null;
                // A replacement needs a strictly longer window and an interval no lower than
                // before. At an equal interval, its expiry must not be later.
                if (existingRef != null) {
                    ControlPairOpeningIntent existingIntent = existingRef.intent;
                    // Example: with an existing maxBytes 100, createdAtMs 50 and expiresAtMs 90, a
                    // new intent with maxBytes 200, createdAtMs 50 and expiresAtMs 95 is refused,
                    // while one with expiresAtMs 80, or one with createdAtMs 60, passes.
                    if (key.maxBytes <= existingIntent.maxBytes) {
                        return null;
                    } else if (key.createdAtMs < existingIntent.createdAtMs
                            || (key.createdAtMs == existingIntent.createdAtMs && key.expiresAtMs > existingIntent.expiresAtMs)) {
                        return null;
                    }
                }
                // The deadline never lies more than 8000 clock units past the current reading.
                long deadline = key.expiresAtMs;
                // Example: at reading 1000, an intent expiring at 20000 gets deadline 9000, while
                // one expiring at 5000 keeps 5000; addExact throws ArithmeticException instead of
                // wrapping on overflow.
                if (deadline - currentClock > (long) 8000) {
                    deadline = Math.addExact(currentClock, (long) 8000);
                }
                OwnerRef newRef = new OwnerRef(key, handle, mode, deadline);
                CertificateBase certRegistry = this.registry;
                String keyIdentifier = key.sessionId;
                synchronized (certRegistry) {
                    // Under the registry lock, the reservation is refused if the reference is
                    // already locked or two references are locked across all managers. Keys are
                    // counted across all managers only when this manager does not yet hold the
                    // session id, and that total is capped at 128.
                    if (((IdentityHashMap) certRegistry.lockedViews).containsKey(newRef)) return null;
                    if (((IdentityHashMap) certRegistry.lockedViews).size() >= 2) return null;
                    Set perOwnerKeys = (Set) ((IdentityHashMap) certRegistry.keysByManager).get(this);
                    if (perOwnerKeys == null || !perOwnerKeys.contains(keyIdentifier)) {
                        Iterable allKeySets = ((IdentityHashMap) certRegistry.keysByManager).values();
                        int globalKeyCount = 0;
                        Iterator writtenSplitter = allKeySets.iterator();
                        while (writtenSplitter.hasNext()) {
                            globalKeyCount += ((Set) writtenSplitter.next()).size();
                        }
                        if (globalKeyCount >= 128) return null;
                    }
                    Set keySet = (Set) ((IdentityHashMap) certRegistry.keysByManager).get(this);
                    if (keySet == null) {
                        LinkedHashSet newSet = new LinkedHashSet();
                        ((IdentityHashMap) certRegistry.keysByManager).put(this, newSet);
                        keySet = newSet;
                    }
                    // The session id is recorded for this manager and the reference is locked to
                    // it before the local maps change.
                    keySet.add(keyIdentifier);
                    ((IdentityHashMap) certRegistry.lockedViews).put(newRef, this);
                }
                reservedByKey.put(key.sessionId, newRef);
                ReservationEntry newEntry = new ReservationEntry(newRef,
                        mode == ReservationMode.COORDINATED ? RelationState.RESERVED : RelationState.OPENING);
                this.entries.put(newRef, newEntry);
                return newRef;
            }
        }
        return null;
    }

    public final synchronized boolean release(OwnerRef owner) {
        this.readClock();
        ReservationEntry entry = (ReservationEntry) this.entries.get(owner);
        if (entry == null) return false;
        // Only OPENING entries under the current authority are released; RESERVED and FENCING
        // entries, including one just fenced by the clock reading, return false and stay.
        if (!this.isCurrent(owner.intent) || entry.state != RelationState.OPENING) {
            return false;
        }
        // The entry and its registry lock are removed, but reservedByKey still keeps the session's
        // reference.
        this.entries.remove(owner);
        CertificateBase certRegistry = this.registry;
        synchronized (certRegistry) {
            ((IdentityHashMap) certRegistry.lockedViews).remove(owner);
        }
        this.removeIfIdle();
        return true;
    }

    /**
     * Takes up a coordinated reservation once its offer is accepted: a RESERVED entry under the
     * current authority moves to OPENING. Anything else is refused.
     */
    public final synchronized boolean accept(OwnerRef owner) {
        this.readClock();
        ReservationEntry entry = (ReservationEntry) this.entries.get(owner);
        if (entry == null || !this.isCurrent(owner.intent) || entry.state != RelationState.RESERVED) {
            return false;
        }
        entry.state = RelationState.OPENING;
        return true;
    }

    /**
     * Marks any present entry FENCING regardless of its state and without reading the clock; from
     * then on only discard removes it.
     */
    public final synchronized void fence(OwnerRef owner) {
        ReservationEntry entry = (ReservationEntry) this.entries.get(owner);
        if (entry == null) return;
        entry.state = RelationState.FENCING;
    }

    public final synchronized void discard(OwnerRef owner) {
        ReservationEntry entry = (ReservationEntry) this.entries.get(owner);
        if (entry == null) return;
        // Entries not yet FENCING are left in place, so discard needs a prior fence, a reached
        // deadline or a drain.
        if (entry.state != RelationState.FENCING) return;
        this.entries.remove(owner);
        CertificateBase certRegistry = this.registry;
        synchronized (certRegistry) {
            ((IdentityHashMap) certRegistry.lockedViews).remove(owner);
        }
        this.removeIfIdle();
    }

    public final synchronized ReservationSnapshot snapshot() {
        // Three passes count the RESERVED, OPENING and FENCING entries, and the negative-count
        // checks catch int overflow.
        int count = 0;
        for (Object valueObj : this.entries.values()) {
            ReservationEntry entry = (ReservationEntry) valueObj;
            if (entry.state == RelationState.RESERVED) { count++; if (count < 0) { Lists.throwCountOverflow(); throw null; } }
        }
        int opening = 0;
        for (Object valueObj : this.entries.values()) {
            ReservationEntry entry = (ReservationEntry) valueObj;
            if (entry.state == RelationState.OPENING) { opening++; if (opening < 0) { Lists.throwCountOverflow(); throw null; } }
        }
        int fencing = 0;
        for (Object valueObj : this.entries.values()) {
            ReservationEntry entry = (ReservationEntry) valueObj;
            if (entry.state == RelationState.FENCING) { fencing++; if (fencing < 0) { Lists.throwCountOverflow(); throw null; } }
        }
        int owned = this.entries.size();
        int keys = this.reservedByKey.size();
        return new ReservationSnapshot(owned, count, opening, fencing, keys, this.open, this.clockEnabled);
    }

    public final synchronized RelationState stateOf(OwnerRef owner) {
        ReservationEntry entry = (ReservationEntry) this.entries.get(owner);
        return entry != null ? entry.state : null;
    }

    public final long readClock() {
        // Nothing in this class sets clockEnabled back to true, so after one failure every later
        // call throws.
        if (!this.clockEnabled) {
            ThrowHelpers.throwIllegalState("Reservation clock revoked");
            return 0L;
        }
        long value;
        try {
            value = ((Number) this.clock.get()).longValue();
        } catch (Exception e) {
            // A throwing clock disables the clock and drains all entries to FENCING before the
            // exception propagates.
            this.clockEnabled = false;
            this.drainKeys();
            throw e;
        }
        // Readings must be nonnegative and never below the last accepted one; equal readings pass.
        // Example: after 500 was accepted, a reading of 499 disables the clock, fences every entry
        // and throws, while 500 is accepted.
        if (value >= 0L && (this.lastClock == null || value >= this.lastClock)) {
            this.lastClock = value;
            // Entries whose deadline has been reached are fenced.
            for (Object valueObj : this.entries.values()) {
                ReservationEntry entry = (ReservationEntry) valueObj;
                // A deadline equal to the reading counts as reached.
                if (value >= entry.owner.deadline) {
                    entry.state = RelationState.FENCING;
                }
            }
            return value;
        }
        this.clockEnabled = false;
        this.drainKeys();
        ThrowHelpers.throwIllegalState("Suspend-aware monotonic reservation clock required");
        return 0L;
    }

    public final boolean isCurrent(ControlPairOpeningIntent key) {
        // An intent counts as current only while the manager is open and a ListenerAuthority built
        // from its version and nonce equals lastKey.
        return this.open && Equality.areEqual(this.lastKey, new ListenerAuthority(key.intentVersion, key.nonce));
    }

    public final List drainKeys() {
        // Closing comes first so that removeIfIdle below can unregister; while entries remain it
        // does not, and they stay FENCING until discarded.
        this.open = false;
        Iterator iterator = ResourceUtils.valuesIterator(this.entries);
        while (iterator.hasNext()) {
            ReservationEntry entry = (ReservationEntry) iterator.next();
            entry.state = RelationState.FENCING;
        }
        this.removeIfIdle();
        Set keySet = this.entries.keySet();
        // Returns the owner references of all remaining entries, each now FENCING.
        return ListUtil.toList(keySet);
    }

    public final void removeIfIdle() {
        // Unregistering needs both a closed manager and no entries, so after a drain, removing the
        // last entry is what unregisters.
        if (!this.open && this.entries.isEmpty()) {
            this.registry.unregister(this);
        }
    }
}
