/*
 * Maps long keys to long values by open addressing in one flat array of key/value pairs, with the
 * key at an even index and its value right after it. A zero key marks an empty slot, so key 0 is
 * held in zeroKeyValue instead. Probing is bounded by size, which acts as a probe limit, not an
 * entry count.
 */
package unnamed;

public final class LongLongHashMap {
    public int mask;
    public long[] table;
    public int size;
    public long zeroKeyValue;

    /**
     * Two multiply-xorshift rounds spread the key's bits before the mask picks a slot index.
     */
    public final int hashIndex(long key) {
        long mixed = (key ^ key >>> 33) * -49064778989728563L;
        long mixed2 = (mixed ^ mixed >>> 33) * -4265267296055464877L;
        return this.mask & (int) (mixed2 ^ mixed2 >>> 33);
    }

    public final void put(long key, long value) {
        if (key == 0L) {
            this.zeroKeyValue = value;
            return;
        }
        while (true) {
            int index = hashIndex(key);
            int i = 0;
            int probe = 0;
            long[] entries;
            while (true) {
                int limit = this.size;
                entries = this.table;
                if (probe >= limit) {
                    break;
                }
                long current = entries[index];
                if (current != key && current != 0L) {
                    index = (index + 2) & this.mask;
                    probe++;
                    continue;
                }
                if (current != 0L) {
                    long previous = entries[index + 1];
                }
                entries[index] = key;
                entries[index + 1] = value;
                // Clear a stale copy of the key further along the probe path
                for (; probe < this.size; probe++) {
                    index = (index + 2) & this.mask;
                    long[] later = this.table;
                    if (later[index] == key) {
                        later[index] = 0L;
                        index++;
                        long removed = later[index];
                        return;
                    }
                }
                return;
            }
            // No free slot within the probe limit: double the table and reinsert
            long[] grown = new long[entries.length * 2];
            this.table = grown;
            // Clearing bit 0 keeps every index even; a 32-long array gives mask 30 and probe limit
            // floor(ln 32) = 3.
            this.mask = grown.length - 1 & (-2);
            this.size = (int) Math.log(grown.length);
            // Old entries go back through put, which may grow the table again before this loop
            // ends.
            for (; i < entries.length; i += 2) {
                long oldKey = entries[i];
                if (oldKey != 0L) {
                    put(oldKey, entries[i + 1]);
                }
            }
        }
    }

    public final void remove(long key) {
        if (key == 0L) {
            // Removing key 0 stores -1 rather than clearing a flag.
            this.zeroKeyValue = -1L;
            return;
        }
        int index = hashIndex(key);
        for (int i = 0; i < this.size; i++) {
            long[] entries = this.table;
            if (entries[index] == key) {
                // Only the key slot is zeroed; the stale value stays until the slot is reused.
                entries[index] = 0L;
                return;
            }
            index = (index + 2) & this.mask;
        }
    }
}
