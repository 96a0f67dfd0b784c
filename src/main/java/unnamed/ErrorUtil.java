package unnamed;

/** Throws for a state that must not occur, such as inverting zero or a required value missing. */
public final class ErrorUtil {
    private ErrorUtil() {
    }

    public static void throwNewIllegalState() {
        throw new IllegalStateException();
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
