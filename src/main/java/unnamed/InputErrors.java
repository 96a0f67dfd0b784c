package unnamed;

/** Rejects malformed input with its reason. */
public final class InputErrors {
    private InputErrors() {
    }

    public static void report(String message) {
        throw new IllegalArgumentException(message);
    }
}
