package unnamed;

/**
 * Immutable pairing of a transport action with its codec function.
 */
public final class TransportPair {
    public final ReflectiveAction transport;
    public final ConvertingFunction codec;
    // The codec registers the cancel hooks: what it is handed runs when the transfer is cancelled.
    public final ConvertingFunction cancelHooks;

    public TransportPair(ReflectiveAction reflectiveAction, ConvertingFunction convertingFunction) {
        this.transport = reflectiveAction;
        this.codec = this.cancelHooks = convertingFunction;
    }
}
