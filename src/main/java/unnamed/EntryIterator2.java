package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A cursor over the occupied slots of a CountedMap: hasNext looks ahead, advance moves index to the
 * next occupied slot, remove frees the slot at index.
 */
public final class EntryIterator2 implements Iterator {
    public final CountedMap table;
    public int index = -1;
    private int next = -1;

    public EntryIterator2(CountedMap map) {
        this.table = map;
    }

    @Override
    public boolean hasNext() {
        if (this.next <= this.index) {
            this.next = this.index + 1;
            while (this.next < this.table.values.length && this.table.values[this.next] == null) {
                this.next++;
            }
        }
        return this.next < this.table.values.length;
    }

    public void advance() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.index = this.next;
    }

    public Object current() {
        Object value = this.table.values[this.index];
        return value == CountedMap.NULL_VALUE ? null : value;
    }

    @Override
    public Object next() {
        advance();
        return current();
    }

    @Override
    public void remove() {
        // An entry moved back into the freed slot is visited again.
        if (this.table.removeAt(this.index)) {
            this.index--;
        }
        this.next = -1;
    }
}
