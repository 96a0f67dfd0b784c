package unnamed;

/** Watches one object for a leak until close is called with it. */
public interface LeakTracker {
    /** Ends the watch; true when trackedObject is the watched object and the watch was still open. */
    boolean close(Object trackedObject);
}
