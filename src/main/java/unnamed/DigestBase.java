/*
 * Base for word-oriented digests: subclasses supply processWord, addLength and compress, while
 * this class gathers input into whole 4-byte words and counts every byte. Input arrives through
 * updateByte or update, and finish then pads, hands over the bit length and calls compress. reset,
 * copyState and the copy constructor set the shared buffer, offset and count.
 */
package unnamed;

/**
 * Hashes in 4-byte words. processWord consumes 4 bytes from the given offset. bufferOffset stays
 * in 0 to 3 between calls.
 */
public abstract class DigestBase implements BlockSizedDigest, LinkedNode {
    public final byte[] buffer = new byte[4];
    public int bufferOffset;

    /**
     * Counts all bytes fed in, including the pad bytes that finish adds through updateByte.
     */
    public long byteCount;

    public final KeyUsage2 usage;

    public DigestBase() {
        usage = KeyUsage2.ANY;
        bufferOffset = 0;
    }

    public abstract void processWord(int offset, byte[] block);
    public abstract void addLength(long l);
    public abstract void compress();

    @Override
    public void reset() {
        byteCount = 0;
        bufferOffset = 0;
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
    }

    @Override
    public final void updateByte(byte b) {
        buffer[bufferOffset++] = b;
        if (bufferOffset == buffer.length) {
            processWord(0, buffer);
            bufferOffset = 0;
        }
        byteCount++;
    }

    @Override
    public final void update(byte[] in, int inOff, int len) {
        // A negative len is treated as zero, so nothing is read or counted.
        len = Math.max(0, len);
        int i = 0;
        // First tops up a partly filled word; if len runs out before the word is full, the bytes
        // simply stay buffered.
        if (bufferOffset != 0) {
            while(i < len) {
                buffer[bufferOffset++] = in[i + inOff];
                i++;
                if (bufferOffset == 4) {
                    processWord(0, buffer);
                    bufferOffset = 0;
                    break;
                }
            }
        }
        // Rounds the remaining count down to whole words. Example: bufferOffset 2 and len 9: two
        // bytes complete the buffered word, i becomes 2, limit is (7 & ~3) + 2 = 6, one word is
        // read in place, and the last 3 bytes are buffered.
        int limit = ((len - i) & 0xfffffffc) + i;
        while(i < limit) {
            processWord(inOff + i, in);
            i += 4;
        }
        while(i < len) {
            buffer[bufferOffset++] = in[i + inOff];
            i++;
        }
        byteCount += len;
    }

    public final void finish() {
        // Taken before padding, so the pad bytes are not part of the length.
        long bitLength = byteCount << 3;

        // Add the pad bytes.
        updateByte(Byte.MIN_VALUE);
        // Zero bytes are added until the word boundary. This runs before addLength, so the
        // length starts on a fresh word.
        while (bufferOffset != 0) {
            updateByte((byte) 0);
        }

        addLength(bitLength);

        compress();
    }

    public final void copyState(DigestBase other) {
        // Copies only the state kept here; any subclass state has to be copied by the subclass.
        System.arraycopy(other.buffer, 0, buffer, 0, other.buffer.length);

        bufferOffset = other.bufferOffset;
        byteCount = other.byteCount;
    }

    public DigestBase(DigestBase original) {
        usage = original.usage;

        copyState(original);
    }

    public final int size() {
        return 64;
    }

    /** SHA-224 and SHA-256 work on 64-byte blocks. */
    @Override
    public final int blockSize() {
        return 64;
    }
}
