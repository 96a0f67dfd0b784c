package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Points an encrypted store at its current slot file: the commit generation, the slot (0 or 1)
 * and the SHA-256 digest of the sealed slot contents. Encoded as 8 bytes of generation, 4 of slot
 * and the 32-byte digest, all big-endian.
 */
public final class StoreReference {
    public static final int ENCODED_LENGTH = 44;

    public final long generation;
    public final int slot;
    public final byte[] digest;

    public StoreReference(long generation, int slot, byte[] digest) {
        if (generation < 0L || (slot != 0 && slot != 1) || digest.length != 32) {
            throw new IllegalArgumentException("Invalid store reference");
        }
        this.generation = generation;
        this.slot = slot;
        this.digest = Arrays.copyOf(digest, digest.length);
    }

    public final byte[] toBytes() {
        return ByteBuffer.allocate(ENCODED_LENGTH).putLong(generation).putInt(slot).put(digest).array();
    }

    @Override
    public final String toString() {
        return "StoreReference(generation=" + generation + ", slot=" + slot + ")";
    }
}
