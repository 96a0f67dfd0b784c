package unnamed;

/** An index level entry of the concurrent skip list: the node it indexes, the entry below and the next one to the right. */
public final class IndexNode {
    public final Node2 node;
    public final IndexNode down;
    public volatile IndexNode right;

    public IndexNode(Node2 node, IndexNode down, IndexNode right) {
        this.node = node;
        this.down = down;
        this.right = right;
    }
}
