package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds account entries keyed by account name. A change builds a new map, checks and persists it,
 * and only then swaps it into entries. Public operations are synchronized.
 */
public final class TrustStore implements AutoCloseable {
    public static final CborLimits LIMITS = new CborLimits(266240, 4, 293, 5, 32);
    public final RelaySetup storage;
    public final EpochClock clock;
    public Map entries;
    public boolean closed;
    public WriterRevision anchor;
    // The verified service record that putRecord is storing, whose key the relay-key handler hands on.
    public AccountRecord2 recordInPut;

    public TrustStore(RelaySetup storage, EpochClock clock) {
        this.storage = storage;
        this.clock = clock;
        try {
            byte[] plaintext = this.storage.readBytes();
            Map result;
            // Absent stored data means an empty store.
            if (plaintext == null) {
                result = Empty2.INSTANCE;
            } else {
                try {
                    result = TrustCodec.decode(plaintext);
                } finally {
                    // The decoded plaintext is zeroed whether decoding succeeds or not.
                    Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
                }
            }

            this.entries = result;
        } catch (Exception error) {
            ErrorReporter.report(ErrorKind2.STORAGE);
            throw new IllegalStateException();
        }
    }

    // Accepts an update only for the same account, with a newer revision or the same digest.
    public static void checkUpdate(AccountRecord2 existing, AccountRecord2 incoming) {
        if (incoming.accountName.equals(existing.accountName)) {
            long incomingRevision = incoming.revision;
            long existingRevision = existing.revision;
            if (incomingRevision >= existingRevision) {
                // Example: existing revision 5. Incoming 6 is accepted; incoming 5 is accepted
                // only with the same digest, otherwise CONFLICT; incoming 4 is ROLLBACK.
                if (incomingRevision != existingRevision || incoming.digest.equals(existing.digest)) {
                    incoming.inheritFrom(existing);
                    return;
                }
                ErrorReporter.report(ErrorKind2.CONFLICT);
                return;
            }
            ErrorReporter.report(ErrorKind2.ROLLBACK);
            return;
        }
        ErrorReporter.report(ErrorKind2.TRUST);
    }

    public static AccountRecord2 putRecord$default(
            TrustStore store,
            byte[] recordBytes,
            byte[] binding,
            String name,
            String digest,
            String fingerprint,
            String ownerId,
            Long epoch,
            ActionHandler backup,
            int defaults) {
        // enabled is always true here. Bits 0x80 and 0x200 replace epoch and backup with null.
        return store.putRecord(recordBytes, binding, name, digest, fingerprint, ownerId, true,
                (defaults & 0x80) != 0 ? null : epoch, (defaults & 0x100) == 0,
                (defaults & 0x200) != 0 ? null : backup);
    }

    /** An open store can be read and written. */
    public final synchronized boolean isReady() {
        return !this.closed;
    }

    public final void ensureOpen() {
        if (!this.closed) {
            return;
        }

        ErrorReporter.report(ErrorKind2.CLOSED);
    }

    /**
     * Allows at most 32 entries, of which at most 16 may be non-removed. A failed write closes the
     * store, wipes the new map and throws STORAGE, leaving entries unswapped.
     */
    public final void persist(Map entries) {
        boolean withinLimits;
        if (entries.size() <= 32) {
            int active = 0;
            for (Object value : entries.values()) {
                if (!((BindingEntry) value).removed && ++active < 0) {
                    CountChecks.throwCountOverflow();
                    throw null;
                }
            }
            withinLimits = active <= 16;
        } else {
            withinLimits = false;
        }

        if (!withinLimits) {
            ErrorReporter.report(ErrorKind2.CAPACITY);
            return;
        }

        Iterable source = entries.values();
        ArrayList entryList = new ArrayList(CollectionUtil.sizeOrDefault(source));
        for (Object value : source) {
            entryList.add(((BindingEntry) value).descriptor);
        }

        TrustCodec.sortKeys(entryList);
        byte[] encoded = TrustCodec.encode(entries);
        byte[] snapshot = Arrays.copyOf(encoded, encoded.length);
        try {
            WriterRevision revision = this.anchor;
            if (revision == null) {
                this.storage.writeBytes(snapshot);
            } else {
                this.storage.replaceWith(snapshot, revision);
            }
        } catch (Exception error) {
            this.close();
            TrustCodec.wipe(entries);
            throw new RelayServiceException(ErrorKind2.STORAGE);
        } finally {
            Arrays.fill(snapshot, 0, snapshot.length, (byte) 0);
            Arrays.fill(encoded, 0, encoded.length, (byte) 0);
        }

        // Release principals that the new entries no longer reference.
        Iterable principals = this.entries.values();
        ArrayList held = new ArrayList();
        for (Object value : principals) {
            BindingEntry entry = (BindingEntry) value;

            RelayPrincipalMaterial principal = entry.principal;
            if (principal != null) {
                held.add(principal);
            }
        }

        ArrayList excess = new ArrayList();
        Iterator principalIterator = held.iterator();
        while (principalIterator.hasNext()) {
            Object item = principalIterator.next();

            RelayPrincipalMaterial candidate = (RelayPrincipalMaterial) item;
            Collection currentEntries = entries.values();
            Iterator entryIterator = currentEntries.iterator();
            boolean retained = false;
            while (entryIterator.hasNext()) {
                BindingEntry current = (BindingEntry) entryIterator.next();

                // Matching is by identity, so a principal is released unless the very same object
                // is still referenced.
                if (current.principal == candidate) {
                    retained = true;
                    break;
                }
            }

            if (!retained) {
                excess.add(item);
            }
        }

        Iterable releasable = excess;
        Iterator releaseIterator = releasable.iterator();
        while (releaseIterator.hasNext()) {
            Object candidate = releaseIterator.next();

            ((RelayPrincipalMaterial) candidate).close();
        }

        // Swapped only after the write succeeded and unreferenced principals were closed.
        this.entries = entries;
    }

    /**
     * Only validates. It builds the map that would result and runs checkSize, but never assigns
     * entries.
     */
    public final void insertEntry(
            RelayOwnerBinding ownerBinding,
            RelayPrincipalMaterial principal,
            AccountRecord2 descriptor,
            boolean enabled,
            boolean removed) {
        Map currentEntries = this.entries;

        String key = descriptor.accountName;
        BindingEntry entry = (BindingEntry) currentEntries.get(key);
        if (entry == null) {
            // A new key needs one of the 32 slots; replacing an existing key does not.
            if (!(this.entries.size() < 32)) {
                ErrorReporter.report(ErrorKind2.CAPACITY);
                return;
            }

            this.checkCapacity();
        }

        Map current = this.entries;
        BindingEntry inserted = new BindingEntry(ownerBinding, principal, descriptor, !removed, removed);
        current.getClass();

        Map nextEntries;
        if (current.isEmpty()) {
            nextEntries = Collections.singletonMap(key, inserted);
            nextEntries.getClass();
        } else {
            // Putting an existing key into a LinkedHashMap keeps its original position.
            LinkedHashMap mutable = new LinkedHashMap(current);
            nextEntries = mutable;
            mutable.put(key, inserted);
        }

        // Passing the key makes checkSize reserve an extra 509 bytes.
        this.checkSize(nextEntries, enabled ? key : null);
    }

    /**
     * Requires fewer than 16 non-removed entries, leaving room for one more under persist's limit
     * of 16. Example: 15 passes, 16 fails.
     */
    public final void checkCapacity() {
        int active = 0;
        for (Object value : this.entries.values()) {
            if (!((BindingEntry) value).removed && ++active < 0) {
                CountChecks.throwCountOverflow();
                throw null;
            }
        }
        TrustChecks.check(active < 16, ErrorKind2.CAPACITY);
    }

    /**
     * Budget = encoded size of newEntries, plus 206 minus the serialized length of each principal,
     * plus 509 when newName is set. Example: 1000 bytes, one principal of 150 bytes, a new name:
     * 1000 + 56 + 509 = 1565.
     */
    public final void checkSize(Map newEntries, String newName) {
        byte[] encodedNew = TrustCodec.encode(newEntries);
        byte[] encodedCurrent = TrustCodec.encode(this.entries);
        try {
            int budget = encodedNew.length;
            Iterator iterator = newEntries.values().iterator();

            int excessCost = 0;
            while (iterator.hasNext()) {
                Object element = iterator.next();

                BindingEntry entry = (BindingEntry) element;
                RelayPrincipalMaterial principal = entry.principal;
                excessCost += principal != null ? 206 - principal.record.serialize().length : 0;
            }

            budget += excessCost;
            if (newName != null) {
                budget += 509;
            }

            // Only growth is held to the size budget.
            if (newName != null || newEntries.size() > this.entries.size() || encodedNew.length > encodedCurrent.length) {
                if (!(budget <= TrustStore.LIMITS.maxBytes)) {
                    throw new RelayServiceException(ErrorKind2.CAPACITY);
                }
            }
        } finally {
            Arrays.fill(encodedNew, 0, encodedNew.length, (byte) 0);
            Arrays.fill(encodedCurrent, 0, encodedCurrent.length, (byte) 0);
        }
    }


    public final synchronized AccountRecord2 lookup(String accountName) {
        accountName.getClass();
        this.ensureOpen();

        BindingEntry entry = (BindingEntry) this.entries.get(accountName);
        if (entry == null) {
            throw new RelayServiceException(ErrorKind2.TRUST);
        }

        // Disabled and removed entries fail exactly like a missing one.
        if (!entry.enabled || entry.removed) {
            throw new RelayServiceException(ErrorKind2.TRUST);
        }

        // Updates the stored descriptor in memory only; nothing is persisted.
        entry.descriptor.markSeen(((Number) this.clock.now()).longValue());

        return entry.descriptor;
    }

    /** lookup under the name the lease acquisition calls it by: the service record of a trusted principal. */
    public final AccountRecord2 loadCertificate(String accountName) {
        return lookup(accountName);
    }

    @Override
    public final synchronized void close() {
        // Once set, every ensureOpen call reports CLOSED.
        this.closed = true;

        TrustCodec.wipe(this.entries);
        this.entries = Empty2.INSTANCE;
    }

    public final synchronized void storeRecord(String accountName, String digest, byte[] recordBytes) {
        this.ensureOpen();
        AccountRecord2 candidate = RelayProtocol2.parseServiceRecord(recordBytes);
        // The parsed record must match the caller's account name and digest.
        if (!candidate.accountName.equals(accountName) || !candidate.digest.equals(digest)) {
            throw new RelayServiceException(ErrorKind2.TRUST);
        }

        candidate.markSeen(((Number) this.clock.now()).longValue());
        BindingEntry existing = (BindingEntry) this.entries.get(candidate.accountName);
        if (existing != null) {
            // Rollback and conflict checks run before the removed check.
            checkUpdate(existing.descriptor, candidate);
        }

        if (existing == null) {
            // Validation only: a new account must fit in count and size before anything is built.
            this.insertEntry(null, null, candidate, false, false);
        }
        if (existing != null && existing.removed) {
            throw new RelayServiceException(ErrorKind2.TRUST);
        }

        // An already enabled entry with the same digest needs no write.
        if (existing != null && existing.enabled && existing.descriptor.digest.equals(candidate.digest)) {
            return;
        }

        Map map = this.entries;
        String key = candidate.accountName;
        RelayOwnerBinding other = existing != null ? existing.ownerBinding : null;
        RelayPrincipalMaterial other2 = existing != null ? existing.principal : null;
        // Keeps the existing owner binding and principal while replacing the descriptor.
        BindingEntry entry = new BindingEntry(other, other2, candidate, true, false);
        map.getClass();

        Map mutable;
        if (map.isEmpty()) {
            mutable = Collections.singletonMap(key, entry);
            mutable.getClass();
        } else {
            mutable = new LinkedHashMap(map);
            mutable.put(key, entry);
        }

        this.checkSize(mutable, null);
        this.persist(mutable);
    }

    public final synchronized AccountRecord2 putRecord(byte[] recordBytes, byte[] binding, String name, String digest, String fingerprint, String ownerId, boolean enabled, Long epoch, boolean removed, ActionHandler backup) {
        this.ensureOpen();
        // epoch and backup must be given together or both omitted.
        TrustChecks.require((epoch == null) == (backup == null));
        AccountRecord2 parsed = RelayProtocol2.parseServiceRecord(recordBytes);
        RelayOwnerBinding ownerBinding = ServiceDescriptorParser.parseDescriptor(binding, parsed);
        if (!parsed.accountName.equals(name) || !parsed.digest.equals(digest) || !ownerBinding.fingerprint.equals(fingerprint) || !ownerBinding.ownerId.equals(ownerId)) {
            throw new RelayServiceException(ErrorKind2.TRUST);
        }
        this.recordInPut = parsed;

        parsed.markSeen(((Number) this.clock.now()).longValue());

        BindingEntry existing = (BindingEntry) this.entries.get(parsed.accountName);
        if (existing != null) {
            checkUpdate(existing.descriptor, parsed);
            TrustCodec.checkBinding(existing.ownerBinding, ownerBinding);
        }

        if (removed && (existing == null || !existing.removed || !enabled)) {
            throw new RelayServiceException(ErrorKind2.TRUST);
        }
        if (existing != null && existing.removed && !removed && enabled) {
            throw new RelayServiceException(ErrorKind2.TRUST);
        }

        boolean restoring = existing != null && existing.removed && !removed;

        if (existing == null || removed) {
            this.checkCapacity();
        }

        if (existing == null && !(this.entries.size() < 32)) {
            throw new RelayServiceException(ErrorKind2.CAPACITY);
        }

        if (epoch != null && (existing != null ? existing.principal : null) != null) {
            // An existing principal's epoch must match the supplied epoch exactly.
            if (!(existing.principal.record.epoch == epoch.longValue())) {
                throw new RelayServiceException(ErrorKind2.ROLLBACK);
            }
        }

        RelayPrincipalMaterial current = existing != null ? existing.principal : null;
        // Dry run before any principal is created. The key is passed only when a new principal
        // will be made, so its 509-byte reserve is counted.
        this.insertEntry(ownerBinding, current, parsed, epoch != null && (existing != null ? existing.principal : null) == null, restoring);

        RelayPrincipalMaterial principal;
        RelayPrincipalMaterial created = null;
        if (existing != null && existing.principal != null) {
            principal = existing.principal;
        } else if (epoch != null) {
            if (backup == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            // A principal is created only when none exists and an epoch was given. It is closed
            // below if anything later fails.
            principal = TrustCodec.createPrincipal(parsed.accountName, epoch.longValue(), backup);
            created = principal;
        } else {
            principal = null;
        }

        try {
            this.ensureOpen();
            // The entry must still be the same object read at the start; otherwise CONFLICT.
            if (this.entries.get(parsed.accountName) != existing) {
                throw new RelayServiceException(ErrorKind2.CONFLICT);
            }

            // Nothing would change, so the store is not rewritten and the stored descriptor is
            // returned instead of the parsed one.
            if (existing != null && existing.enabled == enabled && existing.descriptor.digest.equals(parsed.digest)) {
                Object currentFingerprint = existing.ownerBinding != null ? existing.ownerBinding.fingerprint : null;
                if (Objects2.areEqual(currentFingerprint, ownerBinding.fingerprint) && principal == existing.principal && existing.removed == restoring) {
                    return existing.descriptor;
                }
            }

            Map currentEntries = this.entries;
            String key = parsed.accountName;
            BindingEntry entry = new BindingEntry(ownerBinding, principal, parsed, enabled, restoring);
            currentEntries.getClass();

            Map next;
            if (currentEntries.isEmpty()) {
                next = Collections.singletonMap(key, entry);
                next.getClass();
            } else {
                next = new LinkedHashMap(currentEntries);
                next.put(key, entry);
            }

            this.persist(next);
            return parsed;
        } catch (Exception error) {
            if (created != null) {
                created.close();
            }

            throw error;
        }
    }

    /**
     * Unlike lookup, includes disabled and removed entries. The returned list cannot be modified.
     */
    public final synchronized List listEntries() {
        this.ensureOpen();

        Map sorted = Capacities.sorted(this.entries);
        Iterable values = sorted.values();
        values.getClass();

        ArrayList result = new ArrayList(CollectionUtil.sizeOrDefault(values));
        for (Object value : values) {
            BindingEntry entry = (BindingEntry) value;

            result.add(new AccountEntry(
                    entry.descriptor,
                    entry.enabled,
                    entry.ownerBinding,
                    entry.principal != null ? entry.principal.record : null,
                    entry.removed));
        }

        List unmodifiable = Collections.unmodifiableList(result);
        unmodifiable.getClass();
        return unmodifiable;
    }

    public final synchronized WriterRevision getSnapshot() {
        this.ensureOpen();
        return this.storage.createWriter();
    }
}
