/*
 * Stores non-null Asn1Item values in a growable array. toArray returns the backing array itself
 * when it is exactly full and marks it shared, and the next add then copies it before writing, so
 * arrays already handed out never change.
 */
package unnamed;

public final class ObjectList {
    public static final Asn1Item[] EMPTY_ELEMENTS = new Asn1Item[0];
    /**
     * Set when toArray has handed out the backing array, and cleared once add has copied it.
     */
    public boolean copyOnWrite;
    public Object elements;
    public int size;

    public ObjectList() {
        this(10);
    }

    public void add(Asn1Item asn1Item) {
        if (asn1Item == null) {
            ThrowHelpers.throwNullPointer("'element' cannot be null");
            return;
        }
        Asn1Item[] current = (Asn1Item[]) this.elements;
        int length = current.length;
        int i = this.size + 1;
        // Grows the array when full or when it was handed out by toArray().
        if (this.copyOnWrite | (i > length)) {
            // The new capacity is the new size plus half of it, but never smaller than the current
            // capacity. For example, a full list of 10 grows to 11 + 5 = 16. A shared array that
            // still has room is copied at its own length.
            current = new Asn1Item[Math.max(current.length, (i >> 1) + i)];
            System.arraycopy((Asn1Item[]) this.elements, 0, current, 0, this.size);
            this.elements = current;
            this.copyOnWrite = false;
        }
        current[this.size] = asn1Item;
        this.size = i;
    }

    public Asn1Item get(int i) {
        if (i >= this.size) {
            throw new ArrayIndexOutOfBoundsException(i + " >= " + this.size);
        }
        return ((Asn1Item[]) this.elements)[i];
    }

    public Asn1Item[] toArray() {
        int i = this.size;
        // An empty list returns the shared empty array, without copying and without setting
        // copyOnWrite.
        if (i == 0) {
            return EMPTY_ELEMENTS;
        }
        Asn1Item[] asn1ItemArr = (Asn1Item[]) this.elements;
        if (asn1ItemArr.length == i) {
            this.copyOnWrite = true;
            return asn1ItemArr;
        }
        Asn1Item[] copy = new Asn1Item[i];
        System.arraycopy(asn1ItemArr, 0, copy, 0, i);
        return copy;
    }

    public ObjectList(int i) {
        if (i < 0) {
            ErrorReporter.throwIllegalArgument("'initialCapacity' must not be negative");
            throw null;
        }
        // A capacity of 0 starts on the shared empty array, so the first add allocates a new one.
        this.elements = i == 0 ? EMPTY_ELEMENTS : new Asn1Item[i];
        this.size = 0;
        this.copyOnWrite = false;
    }

    public ObjectList(int size, boolean copyOnWrite) {
        this.elements = null;
        this.size = size;
        this.copyOnWrite = copyOnWrite;
    }

    public ObjectList(int i, int i2) {
    }
}
