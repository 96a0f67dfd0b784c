package unnamed;

/** Visits the active streams of a connection: handleStream gets each one, false stops the walk. */
public interface WritabilityListener {
    boolean handleStream(Session stream);
}
