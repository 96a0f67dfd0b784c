package unnamed;

/** Estimates the size of the messages a channel writes: get gives the handle that measures one message. */
public interface MessageSizeEstimator {
    IndexLookup get();
}
