package unnamed;

/**
 * Matching of a bootstrap session's (role, phase) position.
 */
public final class Transitions {
    private Transitions() {
    }

    /** Whether the position is exactly this role in this phase. */
    public static boolean matches(Object role, Object phase, Tuple2 position) {
        return Objects2.equal(position.first, role) && Objects2.equal(position.second, phase);
    }
}
