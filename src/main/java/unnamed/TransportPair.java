package unnamed;

/**
 * Immutable pairing of a transport action with its codec function.
 */
public final class TransportPair {
    public final ReflectiveAction transport;
    public final ConvertingFunction codec;

    public TransportPair(ReflectiveAction reflectiveAction, ConvertingFunction convertingFunction) {
        this.transport = reflectiveAction;
        this.codec = convertingFunction;
    }
}
