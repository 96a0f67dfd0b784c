package unnamed;

/**
 * The name under which a stream keeps its flow-control state; the state itself is found through
 * the flow controller's tree cache.
 */
public final class StateKey {
    public final String name;

    public StateKey(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return "StateKey(" + name + ")";
    }
}
