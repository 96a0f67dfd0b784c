package unnamed;

/** Failures of a parser's allocation budget. */
public final class ParserFailures {
    private ParserFailures() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
