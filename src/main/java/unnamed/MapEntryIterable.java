/*
 * Picks an iterator for the wrapped map by mode: 0 expects an IndexedMap, any other value a
 * CountedMap.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapEntryIterable implements Iterable {
    public final int mode;
    public final Map source;

    public MapEntryIterable(Map source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public Iterator iterator() {
        // Casts happen per call, so a mismatched map fails with ClassCastException only when
        // iteration starts; each call returns a new iterator.
        switch (this.mode) {
            case 0:
                return new PairIterator((IndexedMap) this.source);
            default:
                return new EntryIterator2((CountedMap) this.source);
        }
    }
}
