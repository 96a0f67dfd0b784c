package unnamed;

/** Argument checks for relay owner keys. */
public final class Pairs {
    private Pairs() {
    }

    /** Fails with IllegalArgumentException("Failed requirement.") when the condition is false. */
    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }
}
