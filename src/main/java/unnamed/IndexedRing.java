package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A cursor over the occupied slots of a IndexedMap: hasNext looks ahead, advance moves index to the
 * next occupied slot, remove frees the slot at index.
 */
public class IndexedRing implements Iterator {
    public final IndexedMap owner;
    public int index = -1;
    private int next = -1;

    public IndexedRing(IndexedMap map) {
        this.owner = map;
    }

    @Override
    public boolean hasNext() {
        if (this.next <= this.index) {
            this.next = this.index + 1;
            while (this.next < this.owner.values.length && this.owner.values[this.next] == null) {
                this.next++;
            }
        }
        return this.next < this.owner.values.length;
    }

    public void advance() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.index = this.next;
    }

    public Object current() {
        Object value = this.owner.values[this.index];
        return value == IndexedMap.NULL_VALUE ? null : value;
    }

    @Override
    public Object next() {
        advance();
        return current();
    }

    @Override
    public void remove() {
        // An entry moved back into the freed slot is visited again.
        if (this.owner.removeAt(this.index)) {
            this.index--;
        }
        this.next = -1;
    }
}
