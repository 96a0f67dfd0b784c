/*
 * A gate over an encrypted store that lists, reads, writes and removes named recovery entries.
 * Each operation first checks both the open flag and an external lock check, and every public
 * operation holds the instance monitor. Writes and removals go through a commit step and are then
 * checked against the store. If the commit reports an unexpected outcome, or the check finds the
 * store does not match what was committed, the instance marks itself closed and throws. After
 * that, every later call fails as stale.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class RecoveryStore implements AutoCloseable {
    public final EncryptedStore store;
    public final RelayTask committer;
    public final ResourceCallTask lockCheck;
    public boolean open;
    public final ResourceCallTask closer;
    public final ProtocolDispatcher verifier;

    public RecoveryStore(EncryptedStore encryptedStore, RelayTask relayTask, ResourceCallTask resourceCallTask, ResourceCallTask resourceCallTask2, ProtocolDispatcher protocolDispatcher) {
        this.store = encryptedStore;
        this.committer = relayTask;
        this.lockCheck = resourceCallTask;
        this.closer = resourceCallTask2;
        this.verifier = protocolDispatcher;
        this.open = true;
    }

    public final void checkOpen() {
        // Both conditions must hold: the local flag and the injected lock check. Either one
        // failing turns the call into a stale status error.
        if (!this.open || !((Boolean)this.lockCheck.call()).booleanValue()) {
            ThrowHelpers.throwWrappedDecode(SyncStatus.STALE);
        }
    }

    @Override
    public final synchronized void close() {
        // The flag is cleared before the closer runs, so even if the closer throws, later calls
        // still fail the open check.
        this.open = false;
        this.closer.call();
    }

    /**
     * Filters by name prefix first, then maps each match to a name and payload pair, keeping store
     * order.
     */
    public final synchronized ArrayList listByPrefix(String prefix) {
        this.checkOpen();
        Iterable entries = this.store.getEntries();
        ArrayList matching = new ArrayList();
        for (Object element : entries) {
            if (TextMatch.hasPrefix(((StoredRecord)element).name, prefix)) {
                matching.add(element);
            }
        }
        ArrayList result = new ArrayList(CollectionUtil.sizeOrDefault(matching));
        int size = matching.size();
        int i = 0;
        while (i < size) {
            Object item = matching.get(i);
            i++;
            StoredRecord record = (StoredRecord)item;
            result.add(new ValuePair(record.name, record.getPayload()));
        }
        return result;
    }

    /**
     * Returns the payload of the single entry with the given name, or null when
     * there is none or more than one.
     */
    public final synchronized byte[] readEntry(String name) {
        this.checkOpen();
        Iterator iterator = this.store.getEntries().iterator();
        boolean found = false;
        Object match = null;
        while (true) {
            if (iterator.hasNext()) {
                Object candidate = iterator.next();
                if (!Equality.areEqual(((StoredRecord)candidate).name, name)) {
                    continue;
                }
                if (!found) {
                    found = true;
                    match = candidate;
                    continue;
                }
            } else if (found) {
                break;
            }
            match = null;
            break;
        }
        StoredRecord storedRecord = (StoredRecord)match;
        return storedRecord == null ? null : storedRecord.getPayload();
    }

    public final synchronized Set listNames() {
        this.checkOpen();
        Iterable entries = this.store.getEntries();
        ArrayList names = new ArrayList(CollectionUtil.sizeOrDefault(entries));
        for (StoredRecord it : (Iterable<StoredRecord>)entries) {
            names.add(it.name);
        }
        // Names are collected into a set, so duplicate entries with the same name appear once.
        return ListUtil.toSet(names);
    }

    public final synchronized void writeEntry(String name, byte[] byArray, Task entropy) {
        this.checkOpen();
        int n2 = byArray.length;
        // Accepts 1 to 65536 bytes inclusive; an empty payload or one of 65537 bytes is refused
        // with a capacity status before anything is written.
        if (!(n2 >= 1 && n2 < 65537)) {
            throw new RecoveryOperationRejectedException(SyncStatus.CAPACITY);
        }
        StoredRecord record = new StoredRecord(name, "examplevault-recovery-v1", Empty2.INSTANCE, byArray);
        // The derivation closure of kind 1 carries this store and the entropy task into the
        // append.
        CommitOutcome commitOutcome = this.store.appendEntry(record, new DerivationClosure(this, entropy, 1));
        // COMMITTED and ALREADY_COMMITTED both count as success; any other outcome closes the
        // store.
        if (!SmallLists.listOf(new CommitOutcome[]{CommitOutcome.COMMITTED, CommitOutcome.ALREADY_COMMITTED}).contains(commitOutcome)) {
            this.open = false;
            throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
        }
        // The write is confirmed by reading it back. readEntry returns null when the name now
        // matches more than one entry, so a duplicate name also fails here and closes the store.
        byte[] stored = this.readEntry(name);
        try {
            // MessageDigest.isEqual compares the full arrays without stopping at the first
            // differing byte.
            if (stored == null || !MessageDigest.isEqual(stored, byArray)) {
                this.open = false;
                throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
            }
        }
        catch (Throwable throwable) {
            if (stored != null) {
                // The read-back copy is zeroed on the failure path as well as the success path
                // below.
                Arrays.fill(stored, 0, stored.length, (byte)0);
            }
            throw throwable;
        }
        Arrays.fill(stored, 0, stored.length, (byte)0);
    }

    public static void storeBytes(RecoveryStore recoveryStore, String name, byte[] byArray) {
        recoveryStore.writeEntry(name, byArray, new MonotonicClock2(8));
    }

    /**
     * Removes the requested names that exist in the store. Names not present are ignored, and an
     * empty intersection returns true without any commit. For example, a store holding a and b,
     * asked to remove b and c, commits only b.
     */
    public static boolean removeMissing(RecoveryStore recoveryStore, HashSet hashSet) {
        MonotonicClock2 supplier = new MonotonicClock2(8);
        // Locks the store for the whole sequence, so no other synchronized call can change entries
        // between the lookup, the commit and the check.
        synchronized (recoveryStore) {
            recoveryStore.checkOpen();
            Iterable entries = recoveryStore.store.getEntries();
            ArrayList entryNames = new ArrayList(CollectionUtil.sizeOrDefault(entries));
            for (StoredRecord it : (Iterable<StoredRecord>)entries) {
                entryNames.add(it.name);
            }
            Set set = ListUtil.toSet(entryNames);
            HashSet known = new HashSet();
            Iterator iterator = hashSet.iterator();
            while (iterator.hasNext()) {
                Object candidate = iterator.next();
                if (set.contains((String)candidate)) {
                    known.add(candidate);
                }
            }
            boolean result = true;
            if (!known.isEmpty()) {
                int ordinal = ((CommitOutcome)recoveryStore.committer.dispatch(known, new DerivationClosure(recoveryStore, supplier, 2))).ordinal();
                // Ordinals 0 and 1 lead to the removal check below, ordinal 2 returns false with
                // the store still open, and any other ordinal closes the store and throws.
                if (ordinal != 0 && ordinal != 1) {
                    if (ordinal != 2) {
                        recoveryStore.open = false;
                        throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
                    }
                    result = false;
                } else {
                    // Every removed name must be gone from the store afterwards.
                    List remaining = recoveryStore.store.getEntries();
                    if (remaining == null || !remaining.isEmpty()) {
                        Iterator element = remaining.iterator();
                        while (element.hasNext()) {
                            if (known.contains(((StoredRecord)element.next()).name)) {
                                recoveryStore.open = false;
                                throw new RecoveryOperationRejectedException(SyncStatus.STORAGE);
                            }
                        }
                    }
                }
                return result;
            }
        }
        return true;
    }
}
