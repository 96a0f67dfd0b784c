package unnamed;

import java.util.AbstractCollection;
import java.util.Iterator;

/** The nodes a priority queue holds, in its slots from 0 to size - 1. */
public final class NodeQueue extends AbstractCollection {
    public Node[] slots;
    public int size;

    public NodeQueue(int capacity) {
        this.slots = new Node[capacity];
    }

    @Override
    public Iterator iterator() {
        return new SequenceIterator(this, 1);
    }

    @Override
    public int size() {
        return this.size;
    }
}
