/*
 * Keeps SizedEntry objects in a circular array and tracks their total byte size against a byte
 * capacity, dropping the oldest entries when the capacity falls below the stored size. Entries run
 * from tail (the oldest) up to but not including head (the next free slot), wrapping at the array
 * end, and head == tail means empty. The slot array exists only after setCapacity has created it.
 */
package unnamed;

public final class RingBuffer {

    public SizedEntry[] items;
    public int head;
    public int tail;
    /**
     * Sum of size() over the stored entries; evictOldest subtracts each entry it removes.
     */
    public long sizeBytes;
    public long capacity;

    public final void clear() {
        // Nulls each occupied slot so the entries can be collected, then resets the indices and
        // the byte total; the capacity is kept.
        while (this.tail != this.head) {
            this.items[this.tail] = null;
            this.tail = this.tail + 1;
            if (this.tail != this.items.length) continue;
            this.tail = 0;
        }
        this.head = 0;
        this.tail = 0;
        this.sizeBytes = 0L;
    }

    public final SizedEntry peekBack(int n) {
        // n counts back from the newest entry, so n = 1 is the slot just before head. With 8 slots
        // and head 1, n = 2 gives index -1, which wraps to 7.
        if (n <= 0 || n > this.size()) {
            int n2 = this.size();
            throw new IndexOutOfBoundsException("Index " + n + " out of bounds for length " + n2);
        }
        int idx = this.head - n;
        return this.items[idx < 0 ? idx + this.items.length : idx];
    }

    public final int size() {
        // Wrapped case: the slots from tail to the array end plus those before head. With 8 slots,
        // tail 6 and head 2, that is 2 + 2 = 4 entries.
        if (this.head < this.tail) {
            int n = this.items.length - this.tail;
            return n + this.head;
        }
        return this.head - this.tail;
    }

    public final void evictOldest() {
        SizedEntry ex = this.items[this.tail];
        // An empty slot at tail means the buffer is empty, so nothing changes.
        if (ex != null) {
            this.sizeBytes -= (long)ex.size();
            this.items[this.tail] = null;
            this.tail = this.tail + 1;
            if (this.tail == this.items.length) {
                this.tail = 0;
            }
        }
    }

    public final void setCapacity(long value) {
        // The capacity is a byte count limited to the unsigned 32-bit range.
        if (value < 0L || value > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("capacity is invalid: " + value);
        }
        if (this.capacity == value) {
            return;
        }
        this.capacity = value;
        // Zero drops everything. Otherwise the oldest entries go until the byte total fits:
        // capacity 100 with entries of 60, 30 and 30 bytes evicts only the 60-byte one.
        if (value == 0L) {
            this.clear();
        } else {
            while (this.sizeBytes > value) {
                this.evictOldest();
            }
        }
        // One slot for every started 32 bytes of capacity.
        int n = (int)(value / 32L);
        // Example: 100 bytes gives 3 full blocks plus a remainder of 4, so 4 slots.
        int capSlots = value % 32L == 0L ? n : n + 1;
        if (this.items != null && this.items.length == capSlots) {
            return;
        }
        SizedEntry[] newItems = new SizedEntry[capSlots];
        int size = this.size();
        if (this.items != null) {
            // Copies the entries oldest first into slots 0 to size - 1, unwrapping the ring, which
            // is why tail becomes 0 and head becomes size.
            int j = this.tail;
            for (int i = 0; i < size; ++i) {
                newItems[i] = this.items[j];
                ++j;
                if (j != this.items.length) continue;
                j = 0;
            }
        }
        this.tail = 0;
        this.head = size;
        this.items = newItems;
    }
}
