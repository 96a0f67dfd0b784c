package unnamed;

import java.util.Arrays;

/**
 * The pure-Java proof-of-work source: finishes the hasher's SHA-256 midstate of the challenge
 * array with each candidate nonce (a CBOR unsigned integer, the array's third element) and
 * counts the leading zero bits of the digest.
 */
public final class Closeable2 implements PowSource {
    public final Sha256Hasher hasher;
    private final byte[] block = new byte[128];
    private final int[] work = new int[8];
    private final byte[] digest = new byte[32];
    private boolean closed;

    public Closeable2(Sha256Hasher hasher) {
        hasher.getClass();
        this.hasher = hasher;
    }

    @Override
    public long search(long rowLo, long rowHiExclusive, int target, Task aborted) {
        if (this.closed || this.hasher.closed) {
            throw new IllegalStateException("PoW search is closed");
        }
        if (rowLo < 0L || rowHiExclusive < rowLo || target < 1 || target > 256) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        try {
            for (long nonce = rowLo; nonce < rowHiExclusive; nonce++) {
                // Checks for cancellation every 256 nonces.
                if ((nonce & 0xFFL) == 0L) {
                    aborted.throwIfCancelled();
                }
                if (hashHasLeadingZeros(nonce, target)) {
                    return nonce;
                }
            }
            return -1L;
        } finally {
            Arrays.fill(this.block, (byte) 0);
            Arrays.fill(this.digest, (byte) 0);
            Arrays.fill(this.work, 0);
        }
    }

    private boolean hashHasLeadingZeros(long nonce, int bits) {
        Sha256Hasher h = this.hasher;
        byte[] data = this.block;
        Arrays.fill(data, (byte) 0);
        System.arraycopy(h.buffer, 0, data, 0, h.tailLength);
        int pos = h.tailLength;
        // CBOR unsigned integer head: values up to 23 inline, else 1, 2, 4 or 8 payload bytes.
        int length;
        if (Long.compareUnsigned(nonce, 23L) <= 0) {
            data[pos] = (byte) nonce;
            length = 1;
        } else {
            int size = Long.compareUnsigned(nonce, 255L) <= 0 ? 1 : Long.compareUnsigned(nonce, 65535L) <= 0 ? 2
                    : Long.compareUnsigned(nonce, 4294967295L) <= 0 ? 4 : 8;
            data[pos] = (byte) (size == 1 ? 24 : size == 2 ? 25 : size == 4 ? 26 : 27);
            for (int i = 0; i < size; i++) {
                data[pos + 1 + i] = (byte) (nonce >>> ((size - i - 1) * 8));
            }
            length = 1 + size;
        }
        pos += length;
        long bitLength = (h.paddedLength + (long) length) * 8L;
        data[pos++] = (byte) 0x80;
        int end = pos + 8 <= 64 ? 64 : 128;
        for (int i = 0; i < 8; i++) {
            data[end - 1 - i] = (byte) (bitLength >>> (i * 8));
        }
        System.arraycopy(h.state, 0, this.work, 0, 8);
        h.compressBlock(0, data, this.work);
        if (end == 128) {
            h.compressBlock(64, data, this.work);
        }
        for (int i = 0; i < 8; i++) {
            int word = this.work[i];
            this.digest[i * 4] = (byte) (word >>> 24);
            this.digest[i * 4 + 1] = (byte) (word >>> 16);
            this.digest[i * 4 + 2] = (byte) (word >>> 8);
            this.digest[i * 4 + 3] = (byte) word;
        }
        int fullBytes = bits / 8;
        int remainingBits = bits % 8;
        for (int i = 0; i < fullBytes; i++) {
            if (this.digest[i] != 0) {
                return false;
            }
        }
        return remainingBits == 0 || (this.digest[fullBytes] & (0xFF << (8 - remainingBits)) & 0xFF) == 0;
    }

    @Override
    public void close() {
        if (!this.closed) {
            this.closed = true;
            this.hasher.close();
        }
    }

    @Override
    public String toString() {
        return "Closeable2(REDACTED)";
    }
}
