package unnamed;

import java.util.AbstractList;

/**
 * The base of read-only list views (Kotlin's AbstractList). Subclasses give their size either
 * as size() or as getSize(); each answers through the other.
 */
public abstract class AbstractListView extends AbstractList implements ListView {
    protected AbstractListView(int modCount) {
        this.modCount = modCount;
    }

    public int getSize() {
        return size();
    }

    @Override
    public int size() {
        return getSize();
    }
}
