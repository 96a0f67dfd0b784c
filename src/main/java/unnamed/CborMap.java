/*
 * Immutable CBOR map item that keeps its entries as an ordered list. Equality, hash and text form
 * all come from that list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CborMap implements CborItem {
    public final List entries;

    public CborMap(List list) {
        // The entries are copied before being wrapped, so later changes to the caller's list are
        // not seen here. A null list throws from the ArrayList constructor.
        List unmodifiableList = Collections.unmodifiableList(new ArrayList(list));
        unmodifiableList.getClass();
        this.entries = unmodifiableList;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two maps are equal only when their entries are equal and in the same order.
        return (obj instanceof CborMap) && this.entries.equals(((CborMap) obj).entries);
    }

    @Override
    public final int hashCode() {
        return this.entries.hashCode();
    }

    @Override
    public final String toString() {
        return "CborMap(" + this.entries + ")";
    }
}
