package unnamed;

/**
 * The event sink a notify router is built with and hands on to the pairing coordinator of each
 * of its lanes.
 */
public interface ChoiceClick {
    /** Prepares the transport slot of a reserved pairing key; the future completes with its AsyncProvider. */
    java.util.concurrent.CompletableFuture prepare(Key5 key, OwnerRef reserved, Object transportAllowed);
}
