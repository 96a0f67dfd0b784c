package unnamed;

/**
 * The lifecycle state a live endpoint keeps for its table; the dispatcher drops it when it
 * closes.
 */
public final class LiveState {
}
