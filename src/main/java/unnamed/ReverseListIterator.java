/*
 * Each forward move on this iterator is served by the opposite move on a delegate ListIterator,
 * and each index is mirrored against the source's size. Only mode 0, over a LineBuffer's config
 * list, allows add, set and remove.
 */
package unnamed;

import java.util.ArrayList;
import java.util.ListIterator;

// Walks the wrapped list back to front; mode 1 is read-only.
public class ReverseListIterator implements ListIterator, ListView {
    public final int mode;
    public final Object source;
    public final ListIterator delegate;

    public ReverseListIterator(LineBuffer list, int index) {
        this.mode = 0;
        this.source = list;
        // The delegate starts at the position CollectionUtil.reverseIteratorIndex derives from the
        // requested index.
        this.delegate = list.config.listIterator(CollectionUtil.reverseIteratorIndex(list, index));
    }

    public ReverseListIterator(CompositeListView list, int index) {
        this.mode = 1;
        this.source = list;
        // The composite's source is cast to ArrayList, so any other backing type fails here with
        // ClassCastException.
        this.delegate = ((ArrayList) list.source).listIterator(CollectionUtil.reverseIteratorIndex(list, index));
    }

    @Override
    public final void add(Object value) {
        switch (mode) {
            case 0:
                ListIterator li = this.delegate;
                li.add(value);
                // Stepping back over the inserted element keeps next() unchanged: over a,b,c with
                // next() due to return b, the delegate sits before c, adds x after b, then steps
                // back, so next() still returns b.
                li.previous();
                return;
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    @Override
    public final boolean hasNext() {
        switch (mode) {
            case 0: return this.delegate.hasPrevious();
            default: return this.delegate.hasPrevious();
        }
    }

    @Override
    public final boolean hasPrevious() {
        switch (mode) {
            case 0: return this.delegate.hasNext();
            default: return this.delegate.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (mode) {
            case 0: return this.delegate.previous();
            default: return this.delegate.previous();
        }
    }

    @Override
    public final int nextIndex() {
        return switch (mode) {
            // The delegate's previous element is this iterator's next one, so its index is
            // mirrored: size 3, delegate previousIndex 1 gives 3 - 1 - 1 = 1.
            case 0 -> ((LineBuffer) this.source).size() - this.delegate.previousIndex() - 1;
            default -> ((CompositeListView) this.source).size() - this.delegate.previousIndex() - 1;
        };
    }

    @Override
    public final Object previous() {
        switch (mode) {
            case 0: return this.delegate.next();
            default: return this.delegate.next();
        }
    }

    @Override
    public final int previousIndex() {
        return switch (mode) {
            // Mirrored the same way: size 3, delegate nextIndex 2 gives 3 - 2 - 1 = 0.
            case 0 -> ((LineBuffer) this.source).size() - this.delegate.nextIndex() - 1;
            default -> ((CompositeListView) this.source).size() - this.delegate.nextIndex() - 1;
        };
    }

    @Override
    public final void remove() {
        switch (mode) {
            case 0:
                // Each next or previous here is one delegate move, so the delegate removes the
                // element this iterator last returned.
                this.delegate.remove();
                return;
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

    @Override
    public final void set(Object value) {
        switch (mode) {
            case 0:
                this.delegate.set(value);
                return;
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
