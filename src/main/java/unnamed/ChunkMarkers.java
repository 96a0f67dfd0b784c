package unnamed;

/** Markers stored in the slots of linked-chunk queues: a jump to the next chunk, and the end of the queue. */
public final class ChunkMarkers {
    public static final Object FORWARD_MARKER = new Object();
    public static final Object END_MARKER = new Object();

    private ChunkMarkers() {
    }
}
