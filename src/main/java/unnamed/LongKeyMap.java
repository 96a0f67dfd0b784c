/*
 * A map-shaped CBOR item whose entries keep insertion order. Lookups by long key go through
 * ResourceUtils, and equality and hashing depend on the entry map alone.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LongKeyMap implements CborItem {

    public final LinkedHashMap entries;

    public LongKeyMap(Map entriesMap) {
        // Copies the given map, so later changes to the caller's map do not reach this item.
        this.entries = new LinkedHashMap(entriesMap);
    }

    public final CborItem find(long commandId) {
        return (CborItem)ResourceUtils.getByLongKey(commandId, this.entries);
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof LongKeyMap)) {
            return false;
        }
        LinkedHashMap linkedHashMap = ((LongKeyMap)object).entries;
        return this.entries.equals(linkedHashMap);
    }

    @Override
    public final int hashCode() {
        return this.entries.hashCode();
    }

    @Override
    public final String toString() {
        // The text shows only the number of pairs, not the entries.
        return HashUtil.concatIntMiddle(this.entries.size(), "Map(", " pairs)");
    }
}
