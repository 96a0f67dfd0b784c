package unnamed;

import java.util.ArrayList;

/**
 * A list being built (Kotlin's buildList builder), made with an initial capacity. build makes it
 * read-only and returns it; changing it afterwards throws UnsupportedOperationException.
 */
public final class PointList extends ArrayList {
    public boolean readOnly;

    public PointList(int initialCapacity) {
        super(initialCapacity);
    }

    public final PointList build() {
        this.readOnly = true;
        return this;
    }

    private void checkWritable() {
        if (this.readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean add(Object element) {
        checkWritable();
        return super.add(element);
    }

    @Override
    public void add(int index, Object element) {
        checkWritable();
        super.add(index, element);
    }

    @Override
    public boolean addAll(java.util.Collection elements) {
        checkWritable();
        return super.addAll(elements);
    }

    @Override
    public Object set(int index, Object element) {
        checkWritable();
        return super.set(index, element);
    }

    @Override
    public Object remove(int index) {
        checkWritable();
        return super.remove(index);
    }

    @Override
    public boolean remove(Object element) {
        checkWritable();
        return super.remove(element);
    }

    @Override
    public boolean removeAll(java.util.Collection elements) {
        checkWritable();
        return super.removeAll(elements);
    }

    @Override
    public boolean removeIf(java.util.function.Predicate filter) {
        checkWritable();
        return super.removeIf(filter);
    }

    @Override
    public java.util.Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public void clear() {
        checkWritable();
        super.clear();
    }

    @Override
    public java.util.ListIterator listIterator(int index) {
        return new FrozenListIterator(this, super.listIterator(index));
    }
}
