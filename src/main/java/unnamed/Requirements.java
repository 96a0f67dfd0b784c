package unnamed;

/**
 * Requirement checks: a failed one throws IllegalArgumentException.
 */
public final class Requirements {
    private Requirements() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failed(String message) {
        fail(message);
    }

    public static void require(boolean value) {
        if (!value) {
            fail("Failed requirement.");
        }
    }
}
