/*
 * An array-backed set of selection keys that only grows by appending. add does not check for
 * duplicates, remove does nothing and returns false, and contains is a linear scan. The array
 * starts with 1024 slots and doubles when full, and clearFrom empties the set for reuse.
 */
package unnamed;

import java.nio.channels.SelectionKey;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;

public final class SelectionKeySet extends AbstractSet {
    public int size;
    public SelectionKey[] keys;

    public SelectionKeySet() {
        this.keys = new SelectionKey[1024];
    }

    public final void clearFrom(int offset) {
        // Only the slots from offset up to size are nulled; earlier slots keep their references
        // until overwritten, although size becomes 0 either way.
        Arrays.fill(this.keys, offset, this.size, null);
        this.size = 0;
    }

    @Override
    public final boolean add(Object o) {
        SelectionKey key = (SelectionKey) o;
        if (key == null) {
            return false;
        }

        if (this.size == this.keys.length) {
            // Doubling keeps appends cheap on average: 1024 slots become 2048 when the 1025th key
            // arrives.
            SelectionKey[] bigger = new SelectionKey[this.keys.length << 1];
            System.arraycopy(this.keys, 0, bigger, 0, this.size);
            this.keys = bigger;
        }

        this.keys[this.size++] = key;
        return true;
    }

    @Override
    public final boolean remove(Object o) {
        return false;
    }

    @Override
    public final boolean contains(Object o) {
        SelectionKey[] array = this.keys;
        int size = this.size;
        for (int i = 0; i < size; i++) {
            if (array[i].equals(o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final Iterator iterator() {
        return new SequenceIterator(this, 2);
    }
}
