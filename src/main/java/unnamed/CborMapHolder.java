package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CBOR map whose keys are CBOR items (integer or text keys). The entries are copied.
 */
public final class CborMapHolder implements CborItem {
    public final LinkedHashMap entries;

    public CborMapHolder(Map entries) {
        this.entries = new LinkedHashMap(entries);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CborMapHolder && entries.equals(((CborMapHolder) other).entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        return "CborMapHolder(" + entries + ")";
    }
}
