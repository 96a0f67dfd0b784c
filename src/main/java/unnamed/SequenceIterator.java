/*
 * Walks one of three sources by index: kind 0 is an Object[] from the first constructor, kind 1 a
 * NodeQueue, and any other kind a SelectionKeySet; the last two come with their kind through the
 * second constructor. hasNext and next read the source's length or size on every call, and remove
 * always throws UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SequenceIterator implements Iterator {
    public final int kind;
    public final Object source;
    /**
     * Index of the next element. It starts at 0 in both constructors (explicitly in the first, by
     * default in the second), and only next advances it.
     */
    public int cursor;

    public SequenceIterator(Object[] array) {
        this.kind = 0;
        this.cursor = 0;
        this.source = array;
    }

    @Override
    public final boolean hasNext() {
        int i2 = this.kind;
        boolean z = false;
        Object obj = this.source;
        switch (i2) {
            case 0: {
                return this.cursor < ((Object[]) obj).length ? true : z;
            }
            case 1: {
                return this.cursor < ((NodeQueue) obj).size ? true : z;
            }
            default: {
                return this.cursor < ((SelectionKeySet) obj).size ? true : z;
            }
        }
    }

    @Override
    public final Object next() {
        int i2 = this.kind;
        Object obj = null;
        Object obj2 = this.source;
        switch (i2) {
            case 0: {
                int i3 = this.cursor;
                Object[] arr = (Object[]) obj2;
                // At the end, kind 0 throws NoSuchElementException naming the cursor, for example
                // "Out of elements: 3" for a 3-element array.
                if (i3 == arr.length) {
                    throw new NoSuchElementException("Out of elements: " + this.cursor);
                }
                this.cursor = i3 + 1;
                return arr[i3];
            }
            case 1: {
                int i4 = this.cursor;
                NodeQueue queue = (NodeQueue) obj2;
                // Kind 1 and the default kind check against size rather than the slot array, so
                // entries at or after size are never returned. Past the end, ErrorReporter.fail is
                // called, and null is returned if it comes back.
                if (i4 < queue.size) {
                    Node[] tArr = queue.slots;
                    this.cursor = i4 + 1;
                    obj = tArr[i4];
                } else {
                    ErrorReporter.fail();
                }
                return obj;
            }
            default: {
                if (hasNext()) {
                    obj = ((SelectionKeySet) obj2).keys[this.cursor++];
                } else {
                    ErrorReporter.fail();
                }
                return obj;
            }
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0: {
                throw new UnsupportedOperationException("Cannot remove element from an Array.");
            }
            case 1: {
                throw new UnsupportedOperationException("remove");
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }
    }

    public SequenceIterator(AbstractCollection abstractCollection, int i2) {
        this.kind = i2;
        this.source = abstractCollection;
    }
}
