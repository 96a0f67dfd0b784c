/*
 * Keeps a bounded tree of nodes addressed by integer id inside a NodeContext and derives a size
 * limit from the owning channel's transport. The constructor registers a NodeLimit under a fresh
 * key in the store's session, installs it as the store's values, sizes a FlowController with
 * maxSize and adds a listener task. updateEdge finds or creates both endpoints, links node under
 * targetNode without forming a cycle, then trims queued nodes beyond the context's maxSize.
 * computeLimit needs owner set to a BaseChannel.
 */
package unnamed;

import java.util.ArrayList;

public final class TreeCache implements PlaceholderReferenceHolder {
    public final static Logger2 LOG = LoggerFactory3.getLogger(TreeCache.class.getName());
    public final NodeStore store;
    public final NodeContext index;
    public final IndexedTarget nodeKey;
    public final NodeLimit limit;
    public FlowController pruner;
    // settings
    public int maxSize = 0xffff;
    public Channel4 owner;
    // The context of the connection handler that frames are written through.
    public Connection3 context;
    /**
     * Requires owner, when set, to be a BaseChannel; false until it is assigned.
     */
    public final boolean isPinned() { return owner != null && ((BaseChannel) owner).connection.transport.isActive(); }

    public TreeCache(NodeStore store) {
        this.store = store;
        this.index = new NodeContext(store);
        nodeKey = store.newKey();
        limit = new NodeLimit(this, store.session);
        store.session.put(nodeKey, limit);
        store.values = limit;
        pruner = new FlowController(this);
        pruner.setAvailable(limit, maxSize);
        store.addTask(new TreeCacheListener(this));
    }

    /**
     * type-safe getter for a NodeLimit instance associated with this tree cache
     */
    public final NodeLimit getNode(StreamHandle stream) {
        return (NodeLimit) ((AbstractStream) stream).getProperty(nodeKey);
    }

    /**
     * Reads the same nodeKey the constructor stored its NodeLimit under, so the session must be a
     * DefaultSession.
     */
    public final NodeLimit getNode(Session session)
    {
        return (NodeLimit)((DefaultSession) session).get(nodeKey);
    }

    public final void updateEdge(
        int nodeIdx,
        int targetIdx,
        short direction,
        boolean poll)
    {
        var queue = index.queue;
        var incomingNodes = index.nodes;
        var mapKey = index.key;
        var maxSize = index.maxSize;

        // lookup left
        var session = index.store.findSession(nodeIdx);
        TreeNode node;
        // A node whose id maps to a session is kept as that session's attribute; otherwise it
        // lives in incomingNodes.
        if (session != null)
        {
            Object tmpNode = ((DefaultSession) session).get(mapKey);
            node = (TreeNode)tmpNode;
        }
        else
            node = (TreeNode)incomingNodes.get(nodeIdx);

        if (node == null) {
            // With a zero maxSize nothing new is created and the update is dropped.
            if (maxSize == 0)
                return;
            node = new TreeNode(index, nodeIdx);
            queue.add(node);
            incomingNodes.set(nodeIdx, node);
        }

        // lookup right
        session = index.store.findSession(targetIdx);
        TreeNode targetNode;
        if (session != null)
        {
            Object tmpNode = ((DefaultSession) session).get(mapKey);
            targetNode = (TreeNode)tmpNode;
        }
        else
            targetNode = (TreeNode)incomingNodes.get(targetIdx);

        if (targetNode == null) {
            if (maxSize == 0)
                return;
            targetNode = new TreeNode(index, targetIdx);
            queue.add(targetNode);
            incomingNodes.set(targetIdx, targetNode);

            var doneEdges = new ArrayList<TreeNode>(1);
            // A new target is first hung under the root so it has a parent before node is attached
            // to it.
            index.root.link(null, targetNode, false, doneEdges);
            index.commit(doneEdges);
        }

        // Moves the parent's running sum by the change: an old direction of 2 replaced by 5 adds
        // 3.
        if (node.state != 0) {
            if (node.parent != null)
                node.parent.directionTotal += direction - node.direction;
        }
        node.direction = direction;

        if (targetNode != node.parent || (poll && targetNode.children.size() != 1)) {
            TreeNode t = targetNode.parent;
            ArrayList<TreeNode> doneEdges = null;
            // Walks up from targetNode; if node is an ancestor, targetNode is first moved under
            // node's parent so linking node beneath it cannot form a cycle.
            while (true) {
                // reached the root without meeting node
                if (t == null) {
                    int size = (poll)? targetNode.children.size() : 0;
                    doneEdges = new ArrayList<>(size + 1);
                    break;
                }
                // node is an ancestor of targetNode
                if (t == node) {
                    int size = (poll)? targetNode.children.size() : 0;
                    doneEdges = new ArrayList<>(size + 2);
                    node.parent.link(null, targetNode, false, doneEdges);
                    break;
                }

                t = t.parent;
            }
            targetNode.link(null, node, poll, doneEdges);
            index.commit(doneEdges);
        }

        // delete extra nodes at the end
        while (queue.size() > maxSize) {
            var extraNode = (TreeNode) queue.poll();
            extraNode.parent.removeChild(extraNode);
            incomingNodes.remove(extraNode.id);
        }
    }

    public final int computeLimit()
    {
        int max = limit.capacity;
        var pinSize = (int) Math.min(Integer.MAX_VALUE, ((BaseChannel) owner).connection.transport.maxMessageSize());
        int pathMax = 0;
        if (pinSize > 0) {
            // never go below 32768 bytes or the transport's frame size
            pathMax = Math.max(pinSize, Math.max(((BaseChannel) owner).connection.transport.settings().frameSize(), 32768));
        }
        // Example: capacity 100000, message size 16384 and frame size 16384 give pathMax 32768 and
        // a result of 32768; a message size of 0 leaves pathMax 0, giving 0 for any non-negative
        // capacity.
        max = Math.min(max, Math.min(limit.capacity, pathMax));

        return max;
    }

}
