package unnamed;

/**
 * Keeps a tree cache's priority tree in step with the connection's streams: a new stream gets a
 * node under the root (or takes back the node kept for its id while it was not open), and a closed
 * stream's node stops counting as having data queued.
 */
public final class TreeCacheListener extends EventHandler {
    public final TreeCache cache;

    public TreeCacheListener(TreeCache cache) {
        this.cache = cache;
    }

    @Override
    public void onFrame(Session session) {
        NodeIndex stream = (NodeIndex) session;
        NodeContext index = this.cache.index;
        int id = (int) stream.id;
        TreeNode node = (TreeNode) index.nodes.get(id);
        if (node != null) {
            index.nodes.remove(id);
            index.queue.remove(node);
        } else {
            node = new TreeNode(index, id);
            java.util.ArrayList moved = new java.util.ArrayList(1);
            index.root.link(null, node, false, moved);
            index.commit(moved);
        }
        stream.put(index.key, node);
    }

    @Override
    public void onClosed(AbstractStream stream) {
        NodeIndex session = this.cache.store.findSession(stream.id);
        if (session == null) {
            return;
        }
        TreeNode node = (TreeNode) session.get(this.cache.index.key);
        if (node != null && node.state != 0) {
            if (node.parent != null) {
                node.parent.directionTotal -= node.direction;
            }
            node.state = 0;
        }
    }
}
