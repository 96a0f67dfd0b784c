/*
 * Immutable pairing of a StreamHandle3 node with an int depth.
 */
package unnamed;

public final class IndexedRef {
    public final StreamHandle3 node;
    public final int depth;

    public IndexedRef(StreamHandle3 node, int depth) {
        this.node = node;
        this.depth = depth;
    }
}
