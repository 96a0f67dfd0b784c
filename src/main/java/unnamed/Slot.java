package unnamed;

/**
 * A mutable cell that a lambda and its caller share (Kotlin's Ref.ObjectRef). Callers keep their
 * value under the name they read it by. A slot made by a RingBufferPool also knows its pool and
 * capacity, and goes back to the pool when released.
 */
public final class Slot {
    public Object value;
    public Object payload;
    public Object holder;
    public Object pattern;
    public final EventHandler2 owner;
    public final int capacity;

    public Slot() {
        this(null, 0);
    }

    public Slot(EventHandler2 owner, int capacity) {
        this.owner = owner;
        this.capacity = capacity;
    }

    /** Returns a pooled slot to its pool, emptied. */
    public final void release() {
        value = null;
        payload = null;
        holder = null;
        pattern = null;
        if (owner != null) {
            owner.handle(this);
        }
    }
}
