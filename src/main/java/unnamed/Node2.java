package unnamed;

public final class Node2 {
    public final int hash;
    /**
     * Volatile so other threads see new values and links without locking.
     */
    volatile Object val;
    volatile Node2 next;

    public Node2(int hash, Object val, Node2 next) {
        this.hash = hash;
        this.val = val;
        this.next = next;
    }
}
