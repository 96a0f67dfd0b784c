package unnamed;

/**
 * Chunk cut into 32768-byte units and handed out in power-of-two runs, tracked by a binary tree in
 * nodes: root at 1, children of n at 2n and 2n + 1.
 */
public final class BuddyChunk extends ReferenceCountedBuffer {
    /** Bit position of the size order in a free-list entry. */
    public static final int MAX_ORDER = 32 - Integer.numberOfLeadingZeros(65535);

    public final int unitCount;
    public final BitTree tree;
    public final byte[] nodes;

    public BuddyChunk(AbstractByteBuf desc, CacheStripe cache) {
        super(desc, cache);
        // Example: 131072 bytes give 4 units and unitOrder 2; the trailing-zero count assumes a
        // power of two.
        unitCount = desc.capacity() / 32768;
        int unitOrder = Integer.numberOfTrailingZeros(unitCount);
        tree = new BitTree(unitCount);
        nodes = new byte[unitCount << 1];
        // Inner nodes hold their size order, level by level from the root at index 1.
        int filled = 0;
        int nodeIndex = 1;
        int levelWidth = 1;
        // With 4 units: nodes[1] = 2 and nodes[2..3] = 1, while leaves 4..7 stay 0, which is order
        // 0, one unit.
        while (unitOrder > 0) {
            nodes[nodeIndex++] = (byte) unitOrder;
            if (++filled == levelWidth) {
                levelWidth <<= 1;
                unitOrder--;
                filled = 0;
            }
        }
    }

    /** Whether the free list holds released segments. */
    @Override
    public final boolean isPooled() {
        return !tree.isEmpty();
    }

    @Override
    public final void onRecycle() {
        tree.setAll(unitCount, this);
    }

    @Override
    public final boolean transfer(SlicedNioBuffer slice, int offset, int size, int segmentSize) {
        if (!tree.isEmpty()) {
            tree.setAll(unitCount, this);
        }
        int chunkOffset = findFreeSegment(1, size, 0);
        if (chunkOffset == -1) {
            return false;
        }
        ReferenceCountedBuffer.HANDLE_POOL.incrementReader(this);
        try {
            slice.init(allocator, this, chunkOffset, offset, size, segmentSize);
            reserved += size;
            return true;
        } catch (Throwable t) {
            // If reset throws, the segment is freed and release called before rethrowing, so the
            // failed slice keeps nothing.
            releaseSegment(1, size, chunkOffset, 0);
            release();
            throw t;
        }
    }

    @Override
    public final void releaseRange(int offset, int length) {
        int depth = Integer.numberOfTrailingZeros(length / 32768);
        // Example: offset 65536 and length 131072 give unit 2 and order 1, so node = 2 | 1 << 16 =
        // 65538.
        int node = (offset / 32768) | (depth << MAX_ORDER);
        tree.markNode(node);
        release();
    }

    @Override
    public final int available() {
        int chunks = tree.isEmpty() ? 0 : tree.countFree(unitCount, new ChannelRegistry(0));
        return super.available() + chunks;
    }

    /**
     * Finds and marks a free segment of {@code sliceLen} bytes below the given node.
     * The low six bits of a node hold its size order, bit 6 marks a partly used
     * node and bit 7 a fully allocated one.
     *
     * @return The offset of the segment, or -1 if none is free.
     */
    public final int findFreeSegment(int order, int sliceLen, int offset) {
        byte[] nodes = this.nodes;
        while (order < nodes.length) {
            byte node = nodes[order];
            int size = 32768 << (node & 63);
            // Too small or fully allocated means nothing below fits; -128 tests bit 7, the sign
            // bit of the byte.
            if (size < sliceLen || (node & -128) != 0) {
                return -1;
            } else if (size == sliceLen && (node & 64) == 0) {
                nodes[order] |= -128;
                return offset;
            } else {
                // Left child first by recursion; on failure the loop moves to the right child,
                // half the node size further on.
                int left = findFreeSegment(order << 1, sliceLen, offset);
                if (left != -1) {
                    nodes[order] |= 64;
                    return left;
                } else {
                    order = (order << 1) + 1;
                    offset += size >> 1;
                }
            }
        }
        return -1;
    }

    /**
     * Frees the segment of {@code size} bytes at {@code offset} below the given node.
     *
     * @return Whether the node still holds an occupied segment.
     */
    public final boolean releaseSegment(int nodeIndex, int size, int offset, int relativeOffset) {
        byte[] nodes = this.nodes;
        if (nodes.length <= nodeIndex) {
            return false;
        }
        byte node = nodes[nodeIndex];
        int shift = node & 0x3F;
        int nodeSize = 32768 << shift;
        if (nodeSize == size) {
            // A size match at a different offset means the offset and size given disagree with the
            // tree.
            if (relativeOffset != offset) {
                throw new IllegalStateException(Strings.newBuilder("The intended segment was not found at index ", nodeIndex,
                        ", for size ", size, " and offset ").append(offset).toString());
            }
            nodes[nodeIndex] = (byte) (node & 63);
            return false;
        }
        // The segment lies in one child; the node is free again once both children are.
        int midOffset = relativeOffset + (nodeSize >> 1);
        boolean occupied;
        int sibling;
        if (offset < midOffset) {
            int left = nodeIndex << 1;
            occupied = releaseSegment(left, size, offset, relativeOffset);
            sibling = left + 1;
        } else {
            // Here sibling is the left child, and the segment is released in the right one.
            sibling = nodeIndex << 1;
            occupied = releaseSegment(sibling + 1, size, offset, midOffset);
        }
        if (!occupied) {
            byte siblingNode = nodes[sibling];
            // The parent is cleared only when the sibling has no flag bits set.
            if ((siblingNode & 0x3F) == siblingNode) {
                nodes[nodeIndex] &= 0x3F;
                return false;
            }
        }
        return true;
    }

    @Override
    public final String toString() {
        int capacity = allocator.capacity();
        return Strings.newBuilder("BuddyChunk[capacity: ", capacity, ", remaining: ", capacity - reserved, ", free list: ")
                .append(tree.describe()).append(']').toString();
    }
}
