package unnamed;

/** Raises RelayFailure, a checked exception, from code that does not declare it. */
public final class RelayFailures {
    private RelayFailures() {
    }

    public static void raise(RelayErrorCode code) {
        RelayFailures.<RuntimeException>sneakyThrow(new RelayFailure(code));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }
}
