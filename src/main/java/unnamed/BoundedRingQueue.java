package unnamed;

/** A bounded ring queue that can be drained by polling. */
public interface BoundedRingQueue {
    Object poll();
}
