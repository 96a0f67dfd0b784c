package unnamed;

/** Argument and state checks of the trust store. */
public final class TrustChecks {
    private TrustChecks() {
    }

    /** Fails with "Failed requirement." unless the condition holds. */
    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }

    /** Fails with a RelayServiceException of the given kind unless the condition holds. */
    public static void check(boolean condition, ErrorKind2 kind) {
        if (!condition) {
            throw new RelayServiceException(kind);
        }
    }
}
