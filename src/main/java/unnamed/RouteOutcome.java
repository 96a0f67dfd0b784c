package unnamed;

/**
 * What a gated route attempt gave: NONE when the gate refused it, or a RouteResult holding what
 * the next handler returned.
 */
public class RouteOutcome {
    public static final RouteOutcome NONE = new RouteOutcome();

    @Override
    public String toString() {
        return "RouteOutcome.NONE";
    }
}
