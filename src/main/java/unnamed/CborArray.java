/*
 * Holds a CBOR array as an unmodifiable copy of its elements. Equality and hashing go by that
 * element list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Data class representing a CBOR array with an immutable list of {@link CborValue} elements.
 */
public final class CborArray implements CborItem {

    public final List<CborValue> items;

    public CborArray(List<? extends CborValue> items) {
        // The list is copied before it is wrapped, so later changes to the caller's list don't
        // show here. A null list throws NullPointerException.
        List<CborValue> immutableItems = Collections.unmodifiableList(
                new ArrayList<CborValue>(Objects.requireNonNull(items, "items"))
        );
        this.items = Objects.requireNonNull(immutableItems, "items");
    }

    public CborArray(CborValue[] items) {
        // Arrays.asList only wraps the array; the list constructor then copies it.
        this(java.util.Arrays.asList(items));
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof CborArray) {
            return this.items.equals(((CborArray) other).items);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.items.hashCode();
    }

    @Override
    public final String toString() {
        return "CborArray(" + items + ")";
    }
}
