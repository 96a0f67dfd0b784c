package unnamed;

import java.util.ListIterator;

/**
 * The list iterator of a list being built (Kotlin's ListBuilder iterator): it reads through the
 * backing iterator, and changes fail once the list is read-only.
 */
public final class FrozenListIterator implements ListIterator {
    public final PointList list;
    public final ListIterator delegate;

    public FrozenListIterator(PointList list, ListIterator delegate) {
        this.list = list;
        this.delegate = delegate;
    }

    private void checkWritable() {
        if (this.list.readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public Object next() {
        return delegate.next();
    }

    @Override
    public boolean hasPrevious() {
        return delegate.hasPrevious();
    }

    @Override
    public Object previous() {
        return delegate.previous();
    }

    @Override
    public int nextIndex() {
        return delegate.nextIndex();
    }

    @Override
    public int previousIndex() {
        return delegate.previousIndex();
    }

    @Override
    public void remove() {
        checkWritable();
        delegate.remove();
    }

    @Override
    public void set(Object element) {
        checkWritable();
        delegate.set(element);
    }

    @Override
    public void add(Object element) {
        checkWritable();
        delegate.add(element);
    }
}
