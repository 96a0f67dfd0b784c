package unnamed;

import android.util.SparseArray;
import java.util.ArrayDeque;
import java.util.List;

/**
 * The priority tree of one connection's streams, as a tree cache keeps it: the root (the
 * connection stream), the key under which each open stream's node is kept, and the nodes of
 * streams that are not open (yet, or any more), held by id up to maxSize and evicted oldest
 * first through queue.
 */
public class NodeContext {
    public final NodeStore store;
    public final IndexedTarget key;
    public final TreeNode root;
    public final ArrayDeque queue = new ArrayDeque();
    public final SparseArray nodes = new SparseArray();
    public int maxSize = 5;

    public NodeContext(NodeStore store) {
        this.store = store;
        this.key = store.newKey();
        this.root = new TreeNode(this, 0);
        store.session.put(this.key, this.root);
    }

    /** Nodes that got a new parent count as used again: those held only by id move to the back of the queue. */
    public final void commit(List moved) {
        for (Object node : moved) {
            if (this.queue.remove(node)) {
                this.queue.add(node);
            }
        }
    }
}
