package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CBOR map with unsigned integer keys ({@link CborKey}). The entries are copied.
 */
public final class CborLongKeyMap implements CborItem {
    public final LinkedHashMap entries;

    public CborLongKeyMap(Map entries) {
        this.entries = new LinkedHashMap(entries);
    }

    public final CborItem get(long key) {
        return (CborItem) entries.get(new CborKey(key));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CborLongKeyMap && entries.equals(((CborLongKeyMap) other).entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return "CborLongKeyMap(" + entries + ")";
    }
}
