package unnamed;

/**
 * A route attempt that passed the gate, with the next handler's result.
 */
public final class RouteResult extends RouteOutcome {
    public final Object value;

    public RouteResult(Object value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return "RouteResult(" + this.value + ")";
    }
}
