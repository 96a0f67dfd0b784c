/*
 * Walks the keys of a map's entry collection by asking the entry iterator for each next entry and
 * returning its key. It can be built from a MapViewSet (kind 1) or a KeySetView (kind 0); kind is
 * recorded, but every method takes the same path for both. remove is handed to the entry iterator.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapKeyIterator implements Iterator {
    public final Iterator entries;
    public final int kind;

    public MapKeyIterator(MapViewSet widget) {
        this.kind = 1;
        this.entries = widget.map.entries.iterator();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.entries.hasNext();
            default:
                return this.entries.hasNext();
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        switch (this.kind) {
            case 0:
                return ((Map.Entry) this.entries.next()).getKey();
            default:
                return ((Map.Entry) this.entries.next()).getKey();
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        switch (this.kind) {
            case 0:
                this.entries.remove();
                return;
            default:
                this.entries.remove();
                return;
        }
    }

    /**
     * Reads the same entries collection as the MapViewSet constructor, so the iterator behaves the
     * same way.
     */
    public MapKeyIterator(KeySetView dialog) {
        this.kind = 0;
        this.entries = dialog.map.entries.iterator();
    }
}
