/*
 * Wraps an int array so it can serve as a map or set key compared by content, and takes a copy of
 * the array at construction.
 */
package unnamed;

import java.util.Arrays;

public final class IntArrayKey {
    public final int[] values;

    public IntArrayKey(int[] values) {
        // Cloning means later changes to the caller's array can't alter this key's equality or
        // hash.
        this.values = (int[]) values.clone();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof IntArrayKey)) {
            return false;
        }
        IntArrayKey other = (IntArrayKey) object;
        return Arrays.equals(this.values, other.values);
    }

    @Override
    public final int hashCode() {
        int[] iArr = this.values;
        if (iArr == null) {
            return 0;
        }
        int length = iArr.length;
        int result = length + 1;
        // Walks from the last element down, e.g. {2, 3}: start at 3, then 3*257 ^ 3 = 768, then
        // 768*257 ^ 2 = 197378; arrays that Arrays.equals calls equal give the same result.
        while (--length >= 0) {
            result = result * 257 ^ iArr[length];
        }
        return result;
    }
}
