/*
 * Wraps a byte array and a length as a hash key. The array is stored, not copied, so the hash
 * computed here goes stale if its bytes change later.
 */
package unnamed;

public final class ByteArrayKey {
    public final byte[] bytes;
    public final int length;
    public final int hash;

    public ByteArrayKey(byte[] bytes, int i) {
        this.bytes = bytes;
        this.length = i;
        if (bytes == null) {
            i = 0;
        } else {
            int i2 = i + 1;
            while (true) {
                int i3 = i - 1;
                if (i3 < 0) {
                    break;
                }
                // The hash starts at length+1 and folds bytes from last to first: {1,2} starts at
                // 3, then 771^2=769, then 197633^1=197632. A null array hashes to 0.
                i2 = (i2 * 257) ^ bytes[i3];
                i = i3;
            }
            i = i2;
        }
        this.hash = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ByteArrayKey)) {
            return false;
        }
        ByteArrayKey other = (ByteArrayKey) obj;
        byte[] otherBytes = other.bytes;
        int i = other.length;
        return Objects2.regionEquals(this.length, 0, i, this.bytes, otherBytes);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
