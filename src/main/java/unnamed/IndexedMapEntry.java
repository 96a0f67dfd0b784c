/*
 * Presents one slot of a backing map's parallel key and value arrays as a Map.Entry. Kind 0 reads
 * the IndexedMap arrays, and any other kind reads the CountedMap arrays. Each accessor first runs
 * checkValid, which treats a null value slot as a removed entry. Stored values go through a
 * NULL_VALUE sentinel: a real null is wrapped on write and unwrapped on read, which keeps a bare
 * null free to mean removal.
 */
package unnamed;

import java.util.Map;

public final class IndexedMapEntry implements Map.Entry {
    public final int kind;
    public final Map backingMap;
    public final int index;

    public IndexedMapEntry(Map instance, int index, int kind) {
        this.kind = kind;
        this.backingMap = instance;
        this.index = index;
    }

    /**
     * Fails with an illegal-state error when the slot's value is null; a live entry holding a null
     * value stores the sentinel instead and passes.
     */
    public final void checkValid() {
        int kind = this.kind;
        int index = this.index;
        Map backingMap = this.backingMap;
        switch (kind) {
            case 0: {
                Object value = ((IndexedMap) backingMap).values[index];
                if (value == null) {
                    ThrowHelpers.throwIllegalState("The map entry has been removed");
                }
                break;
            }
            default: {
                Object value = ((CountedMap) backingMap).values[index];
                if (value == null) {
                    ThrowHelpers.throwIllegalState("The map entry has been removed");
                }
            }
        }
    }

    @Override
    public final Object getKey() {
        int kind = this.kind;
        int index = this.index;
        Map backingMap = this.backingMap;
        switch (kind) {
            case 0: {
                this.checkValid();
                // Keys are read from the slot without unwrapping; only values use the sentinel.
                return ((IndexedMap) backingMap).keys[index];
            }
            default: {
                this.checkValid();
                return ((CountedMap) backingMap).keys[index];
            }
        }
    }

    @Override
    public final Object getValue() {
        int kind = this.kind;
        int index = this.index;
        Map backingMap = this.backingMap;
        switch (kind) {
            case 0: {
                this.checkValid();
                return IndexedMap.unwrapValue(((IndexedMap) backingMap).values[index]);
            }
            default: {
                this.checkValid();
                return CountedMap.unwrapValue(((CountedMap) backingMap).values[index]);
            }
        }
    }

    @Override
    public final Object setValue(Object newValue) {
        Object oldValue;
        int kind = this.kind;
        int index = this.index;
        Map backingMap = this.backingMap;
        switch (kind) {
            case 0: {
                this.checkValid();
                IndexedMap indexedMap = (IndexedMap) backingMap;
                // The old value is unwrapped first, so a previous null comes back as null rather
                // than as the sentinel.
                oldValue = IndexedMap.unwrapValue(indexedMap.values[index]);
                // The write goes straight into the backing array, so the map sees the new value,
                // and setValue(null) stores NULL_VALUE so the entry stays live for later checks.
                indexedMap.values[index] = newValue == null ? IndexedMap.NULL_VALUE : newValue;
                return oldValue;
            }
            default: {
                this.checkValid();
                CountedMap countedMap = (CountedMap) backingMap;
                oldValue = CountedMap.unwrapValue(countedMap.values[index]);
                countedMap.values[index] = newValue == null ? CountedMap.NULL_VALUE : newValue;
                return oldValue;
            }
        }
    }

}
