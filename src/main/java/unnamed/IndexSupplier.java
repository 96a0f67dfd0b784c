package unnamed;

/** Estimates the size of outbound messages: source gives the handle that measures one message. */
public interface IndexSupplier {
    IndexLookup source();
}
