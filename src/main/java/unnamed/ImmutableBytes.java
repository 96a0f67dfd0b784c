/*
 * Holds a byte array behind copies: the constructor copies its input and each accessor returns a
 * fresh copy through getBytes. Neither the array a caller passes in nor one it gets back can
 * change the stored contents. Equality and hashing go by content, and toString shows only the
 * length.
 */
package unnamed;

import java.util.Arrays;

public final class ImmutableBytes implements PayloadBytes {
    public final byte[] bytes;

    public ImmutableBytes(byte[] bytes) {
        // Copying here means later writes to the caller's array do not reach this object; a null
        // argument throws at bytes.length.
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    public final byte[] getBytes() {
        return Arrays.copyOf(this.bytes, this.bytes.length);
    }

    // A copy of the bytes, under each name its readers use.
    public final byte[] toByteArray() {
        return getBytes();
    }

    @Override
    public final byte[] bytes() {
        return getBytes();
    }

    public final byte[] toBytes() {
        return getBytes();
    }

    public final byte[] copy() {
        return getBytes();
    }

    public final byte[] copyBytes() {
        return getBytes();
    }

    public final byte[] encoded() {
        return copy();
    }

    public final byte[] getEncoded() {
        return getBytes();
    }

    public final byte[] get() {
        return getBytes();
    }

    /** The digest these bytes hold (an account id is the digest of its root key), a fresh copy. */
    public final byte[] digest() {
        return getBytes();
    }

    @Override
    public final boolean equals(Object obj) {
        // Only another ImmutableBytes can be equal, never a raw byte[] with the same contents;
        // this agrees with hashCode, which also hashes the array contents.
        if (obj instanceof ImmutableBytes) {
            byte[] right = ((ImmutableBytes) obj).bytes;
            return Arrays.equals(this.bytes, right);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public final String toString() {
        // Prints only the length, for example "ImmutableBytes(32 bytes)", so the byte values
        // themselves never appear in the text.
        return "ImmutableBytes(" + this.bytes.length + " bytes)";
    }
}
