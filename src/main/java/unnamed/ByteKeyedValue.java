/*
 * Value object keyed by a byte array and a generation; two instances are equal when the
 * generations match and the arrays match by content.
 */
package unnamed;

public final class ByteKeyedValue {
    public byte[] bytes;
    public long generation;

    public ByteKeyedValue() {
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ByteKeyedValue)) {
            return false;
        }
        ByteKeyedValue bytesArray = (ByteKeyedValue) obj;
        return this.generation == ((ByteKeyedValue) obj).generation && Objects2.arraysEqual(this.bytes, bytesArray.bytes);
    }

    @Override
    public final int hashCode() {
        int bytesHash = Objects2.arrayHashCode(this.bytes);
        long j = this.generation;
        // Folds both halves of the long into the array hash, so equal values always hash alike.
        return ((int) (j >>> 32)) ^ ((int) j) ^ bytesHash;
    }
}
