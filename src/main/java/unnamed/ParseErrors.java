package unnamed;

/** Failures of ASN.1 parsing. */
public final class ParseErrors {
    private ParseErrors() {
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
