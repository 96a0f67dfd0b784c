package unnamed;

/** A change to a connection's active streams, put off until no walk over them is in progress. */
public interface StreamEvent {
    void perform();
}
