package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps at most 64 keys, each with at most 64 names. Keys are evicted in insertion order.
 */
public final class UnsavedWithdrawalCache {

    public final int kind;
    public final LinkedHashMap entries;

    public UnsavedWithdrawalCache() {
        this.kind = 1;
        this.entries = new LinkedHashMap<>();
    }

    public Set collectLiveEntries(String key, SwitchingTask resolver, DelegatingSupplier extraSupplier) {
        Set cached;
        Iterable iterable;
        // Takes the set under the lock; the resolver later runs without holding it.
        synchronized (this) {
            cached = (Set) this.entries.get(key);
            iterable = cached != null ? cached : EmptySet.INSTANCE;
        }

        // Keep the entries whose check fails for a reason other than STALE
        LinkedHashSet validEntries = new LinkedHashSet<>();
        // A name whose resolver call returns normally is dropped as well. Only names that fail
        // with a non-STALE error are kept.
        for (Object entry : iterable) {
            String name = (String) entry;
            try {
                resolver.invoke(name);
            } catch (Exception e) {
                // A STALE rejection drops the entry.
                if (!(e instanceof RejectedOperationException) || ((RejectedOperationException) e).reason != ErrorCode3.STALE) {
                    validEntries.add(entry);
                }
            }
        }

        // Store the filtered set back in the map
        this.storeEntries(key, validEntries);

        // Combine the kept entries with the supplied ones
        Set combined = SetOps.union(validEntries, (Iterable) extraSupplier.invoke());
        return combined;
    }

    /**
     * Removing before putting moves a rewritten key to the end of insertion order, so eviction
     * treats it as newest. An empty set removes the key.
     */
    public synchronized void storeEntries(String key, LinkedHashSet set) {
        // Remove the old entries
        this.entries.remove(key);

        // If set is empty, return early after removing the entry
        if (set.isEmpty()) {
            return;
        }

        // Store at most the first 64 entries of the set
        this.entries.put(key, Lists.toSet(Lists.take(set, 64)));

        // Keep no more than 64 keys, evicting the oldest first
        while (this.entries.size() > 64) {
            Set keySet = this.entries.keySet();
            Object keyToRemove = Lists.first(keySet);
            this.entries.remove(keyToRemove);
        }
    }

    @Override
    public String toString() {
        // Only the no-arg constructor sets kind 1; kind 0 uses Object.toString.
        switch (this.kind) {
            case 1: {
                return "UnsavedTableWithdrawals(REDACTED)";
            }
        }
        return super.toString();
    }

    /**
     * Uses the given map directly, not a copy.
     */
    public UnsavedWithdrawalCache(LinkedHashMap entries) {
        this.kind = 0;
        this.entries = entries;
    }
}
