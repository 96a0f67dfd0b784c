/*
 * Walks a table's cell arrays two cells at a time, reading each even cell as a key and the cell
 * after it as that key's value. The iterator returns itself as the Map.Entry. It starts on the
 * table's slots, or on emptySlots when slots has length 0. Once slots is done it carries on
 * through emptySlots. Removing entries and setting values both throw.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class EntryIterator implements Map.Entry, Iterator {

    public final Table table;
    public Cell[] slots;
    public int index;

    public Cell key;
    public Cell value;

    public EntryIterator(Table self) {
        this.table = self;
        this.slots = self.slots.length == 0 ? self.emptySlots : self.slots;
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final boolean hasNext() {
        return index != slots.length;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            ErrorReporter.failEnd();
            return null;
        }

        Cell[] slots = this.slots;
        int index = this.index;
        key = slots[index];
        value = slots[index + 1];
        // With slots of length 4, the first call reads cells 0 and 1 and leaves index at 2. The
        // second call reads cells 2 and 3, reaches the end and switches to emptySlots at index 0.
        this.index = index + 2;

        // After the table's first array, go on with its second one.
        if (this.index == slots.length && slots == table.slots) {
            this.slots = table.emptySlots;
            this.index = 0;
        }

        // The same object comes back on every call, so an entry kept by a caller changes on the
        // next call.
        return this;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public final Object setValue(Object value) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public final String toString() {
        return new StringBuilder(key.toString())
            .append('=')
            .append(value.toString())
            .toString();
    }
}
