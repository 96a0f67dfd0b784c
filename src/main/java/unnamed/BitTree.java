package unnamed;

import java.util.ArrayDeque;

/**
 * The segments of a BuddyChunk that other threads have released and the chunk has not taken back
 * yet. Each entry packs the segment's first unit (low MAX_ORDER bits) and its size order (the bits
 * above); the chunk's own thread drains them back into its tree (setAll).
 */
public final class BitTree {
    private final ArrayDeque<Integer> released;

    public BitTree(int unitCount) {
        this.released = new ArrayDeque<>(Math.max(1, unitCount));
    }

    public synchronized boolean isEmpty() {
        return released.isEmpty();
    }

    /** Records a released segment. */
    public synchronized void markNode(int node) {
        released.add(node);
    }

    /** Gives up to max released segments back to chunk. */
    public void setAll(int max, BuddyChunk chunk) {
        for (int i = 0; i < max; i++) {
            Integer node;
            synchronized (this) {
                node = released.poll();
            }
            if (node == null) {
                return;
            }
            int size = sizeOf(node);
            chunk.releaseSegment(1, size, unitOf(node) * 32768, 0);
            chunk.reserved -= size;
        }
    }

    /** The bytes of up to max released segments, which the chunk will have free once it takes them back. */
    public synchronized int countFree(int max, Object counter) {
        int total = 0;
        int seen = 0;
        for (Integer node : released) {
            if (seen++ == max) {
                break;
            }
            total += sizeOf(node);
        }
        return total;
    }

    private static int unitOf(int node) {
        return node & ((1 << BuddyChunk.MAX_ORDER) - 1);
    }

    private static int sizeOf(int node) {
        return 32768 << (node >>> BuddyChunk.MAX_ORDER);
    }

    /** How many released segments wait, for a chunk's description. */
    public synchronized String describe() {
        return released.size() + " segments";
    }
}
