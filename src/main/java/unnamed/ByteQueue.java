package unnamed;

import java.util.Arrays;

/**
 * A growable FIFO of bytes: appended at the end, read and discarded from the front. It also
 * carries the decoded grey-level pixels of an image, with its width and height.
 */
public final class ByteQueue {
    private byte[] buf;
    private int skipped;
    public int size;
    public final int width;
    public final int height;

    public ByteQueue() {
        this.buf = new byte[0];
        this.width = 0;
        this.height = 0;
    }

    /** A decoded image: one byte per pixel, row by row. */
    public ByteQueue(byte[] pixels, int width, int height) {
        this.buf = pixels;
        this.size = pixels.length;
        this.width = width;
        this.height = height;
    }

    public void append(byte[] data, int offset, int length) {
        if (this.skipped + this.size + length > this.buf.length) {
            int needed = this.size + length;
            if (needed > this.buf.length) {
                byte[] grown = new byte[Math.max(needed, this.buf.length * 2)];
                System.arraycopy(this.buf, this.skipped, grown, 0, this.size);
                Arrays.fill(this.buf, (byte) 0);
                this.buf = grown;
            } else {
                System.arraycopy(this.buf, this.skipped, this.buf, 0, this.size);
                Arrays.fill(this.buf, this.size, this.skipped + this.size, (byte) 0);
            }
            this.skipped = 0;
        }
        System.arraycopy(data, offset, this.buf, this.skipped + this.size, length);
        this.size += length;
    }

    /** Copies the first [length] bytes into [target] at [offset], leaving them queued. */
    public void copyOut(byte[] target, int offset, int length) {
        if (length > this.size) {
            throw new IllegalStateException("Cannot read " + length + " bytes, only got " + this.size);
        }
        System.arraycopy(this.buf, this.skipped, target, offset, length);
    }

    /** Drops the first [length] bytes, zeroing them. */
    public void discard(int length) {
        if (length > this.size) {
            throw new IllegalStateException("Cannot remove " + length + " bytes, only got " + this.size);
        }
        Arrays.fill(this.buf, this.skipped, this.skipped + length, (byte) 0);
        this.size -= length;
        this.skipped += length;
    }

    /** The pixels of a decoded image. */
    public byte[] pixels() {
        return this.buf;
    }

    public byte[] rawData() {
        return this.buf;
    }

    /** Zeroes and drops the content. */
    public void release() {
        Arrays.fill(this.buf, (byte) 0);
        this.skipped = 0;
        this.size = 0;
    }
}
