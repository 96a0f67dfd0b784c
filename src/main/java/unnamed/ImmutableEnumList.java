/*
 * Exposes an array of enum constants as a fixed list and answers membership and position by
 * ordinal instead of by scanning. contains, indexOf and lastIndexOf all expect the constant at
 * position i to have ordinal i, as when the array is the full constant list of one enum in
 * declaration order.
 */
package unnamed;

import java.io.Serializable;
import java.util.RandomAccess;

public final class ImmutableEnumList extends AbstractListView implements RandomAccess, Serializable {
    public final Enum[] constants;

    public ImmutableEnumList(Enum[] entries) {
        super(0);
        // The array is kept by reference, so later writes to it show through this list.
        this.constants = entries;
    }

    // Get the number of elements in the collection
    @Override
    public final int getSize() {
        return this.constants.length;
    }

    // Check if the collection contains the specified element
    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof Enum)) {
            return false;
        }
        Enum<?> enumValue = (Enum<?>) element;
        // An ordinal outside the array yields null, which never matches, so a constant from a
        // larger enum is rejected without an index error.
        int ordinal = enumValue.ordinal();
        Enum<?> storedValue = (ordinal >= 0 && ordinal < this.constants.length) 
            ? this.constants[ordinal] 
            : null;
        // The identity check also rejects a constant of another enum type that shares the ordinal;
        // ordinal 2 matches only if constants[2] is that very object.
        return storedValue == enumValue;
    }

    // Get the element at the specified index
    @Override
    public final Object get(int index) {
        Enum[] entriesArray = this.constants;
        int collectionSize = entriesArray.length;
        
        if (index < 0 || index >= collectionSize) {
            // Out-of-range indexes, including negative ones, are reported through ThrowHelpers
            // with both the index and the size in the message.
            String errorMessage = ResourceUtils.concatWithInts(index, collectionSize, "index: ", ", size: ");
            ThrowHelpers.throwIndexOutOfBounds(errorMessage);
            return null;
        } else {
            return entriesArray[index];
        }
    }

    // Find the index of the specified element
    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }
        Enum<?> enumValue = (Enum<?>) element;
        int ordinal = enumValue.ordinal();
        Enum<?> storedValue = (ordinal >= 0 && ordinal < this.constants.length) 
            ? this.constants[ordinal] 
            : null;
        return (storedValue == enumValue) ? ordinal : -1;
    }

    // Find the last index of the specified element
    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }
        Enum<?> enumValue = (Enum<?>) element;
        int ordinal = enumValue.ordinal();
        Enum<?> storedValue = (ordinal >= 0 && ordinal < this.constants.length) 
            ? this.constants[ordinal] 
            : null;
        // Each constant occurs once when ordinals match positions, so the last index equals the
        // first.
        return (storedValue == enumValue) ? ordinal : -1;
    }
}
