package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the stream priority tree: its parent, its children by id, its weight (direction), the
 * sum of the weights of its children that have data queued (directionTotal), and state, which is
 * non-zero while the node itself has data queued.
 */
public final class TreeNode extends Node {
    public final NodeContext owner;
    public final int id;
    public TreeNode parent;
    public final Map<Integer, TreeNode> children = new LinkedHashMap<>(4);
    public int direction = 16;
    public long directionTotal;
    public int state;

    public TreeNode(NodeContext owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    /**
     * Makes child a child of this node. With exclusive set, every other child of this node becomes
     * a child of child. Each node whose parent changes is added to moved, when it is given.
     */
    public void link(Iterator<TreeNode> childIterator, TreeNode child, boolean exclusive, List<TreeNode> moved) {
        TreeNode oldParent = child.parent;
        if (oldParent != this) {
            if (moved != null) {
                moved.add(child);
            }
            if (oldParent != null) {
                if (childIterator != null) {
                    childIterator.remove();
                } else {
                    oldParent.children.remove(child.id);
                }
                if (child.state != 0) {
                    oldParent.directionTotal -= child.direction;
                }
            }
            child.parent = this;
            this.children.put(child.id, child);
            if (child.state != 0) {
                this.directionTotal += child.direction;
            }
        }
        if (exclusive && this.children.size() > 1) {
            List<TreeNode> others = new ArrayList<>(this.children.values());
            for (TreeNode other : others) {
                if (other != child) {
                    child.link(null, other, false, moved);
                }
            }
        }
    }

    /** Removes the child, whose own children move up to this node. */
    public void removeChild(TreeNode child) {
        if (this.children.remove(child.id) == null) {
            return;
        }
        if (child.state != 0) {
            this.directionTotal -= child.direction;
        }
        List<TreeNode> grandChildren = new ArrayList<>(child.children.values());
        for (TreeNode grandChild : grandChildren) {
            link(null, grandChild, false, null);
        }
        child.parent = null;
    }
}
