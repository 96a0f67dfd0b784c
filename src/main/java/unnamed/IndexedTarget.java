package unnamed;

/** A key under which one codec part keeps its value on the streams of one connection. */
public final class IndexedTarget {
    public final NodeStore owner;
    public final int index;

    public IndexedTarget(NodeStore owner, int index) {
        this.owner = owner;
        this.index = index;
    }
}
