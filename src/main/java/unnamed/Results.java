package unnamed;

/**
 * Reads outcomes that are either a value or a Failure.
 */
public final class Results {
    private Results() {
    }

    /** The failure's exception, or null when result is a value. */
    public static Throwable failureOf(Object result) {
        return Result.exceptionOrNull(result);
    }

    public static Throwable exceptionOrNull(Object result) {
        return failureOf(result);
    }
}
