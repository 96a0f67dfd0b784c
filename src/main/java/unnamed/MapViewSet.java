/*
 * Set view over a CountedMap whose behaviour depends on mode. In mode 1 it acts as the key set:
 * clear, contains, remove and retainAll go straight to the map, and iteration uses MapKeyIterator.
 * In mode 0 iteration uses CompositeIterator over the map, and the other operations fall back to
 * AbstractSet, which works through that iterator. size reads map.size in every mode, so the view
 * keeps no count of its own.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public final class MapViewSet extends AbstractSet {
    public final int mode;
    public final CountedMap map;

    public MapViewSet(CountedMap map, int i) {
        super();
        this.mode = i;
        this.map = map;
    }

    @Override
    public void clear() {
        switch (this.mode) {
            case 1:
                this.map.clear();
                return;
            default:
                super.clear();
                return;
        }
    }

    @Override
    public boolean contains(Object obj) {
        switch (this.mode) {
            case 1:
                return this.map.containsKey(obj);
            default:
                return super.contains(obj);
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.mode) {
            // Only mode 0 gets CompositeIterator; mode 1 and any other value get MapKeyIterator
            // over this view.
            case 0:
                return new CompositeIterator(this.map);
            default:
                return new MapKeyIterator(this);
        }
    }

    @Override
    public boolean remove(Object obj) {
        switch (this.mode) {
            case 1:
                return this.map.remove(obj) != null;
            default:
                return super.remove(obj);
        }
    }

    @Override
    public boolean retainAll(Collection collection) {
        switch (this.mode) {
            case 1: {
                // Walks the map's entries directly. After each advance it reads the key from the
                // iterator's table at its current index and removes misses through the iterator.
                // The result is true only if at least one key went, so an empty map gives false.
                EntryIterator2 iterator = (EntryIterator2) this.map.entries.iterator();
                boolean changed = false;
                while (iterator.hasNext()) {
                    iterator.advance();
                    if (!collection.contains(iterator.table.keys[iterator.index])) {
                        iterator.remove();
                        changed = true;
                    }
                }
                return changed;
            }
            default:
                return super.retainAll(collection);
        }
    }

    @Override
    public final int size() {
        switch (this.mode) {
            case 0:
                return this.map.size;
            default:
                return this.map.size;
        }
    }
}
