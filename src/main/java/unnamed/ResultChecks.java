package unnamed;

/** Result helpers: rethrow a held failure, or fail a relay connection with a reason. */
public final class ResultChecks {
    private ResultChecks() {
    }

    /** Kotlin's throwOnFailure: a Failure value throws its exception. */
    public static void throwOnFailure(Object value) {
        if (value instanceof Failure) {
            ResultChecks.<RuntimeException>sneakyThrow(((Failure) value).exception);
        }
    }

    public static void raise(ConnectionErrorCode code) {
        throw new ClosedException(code, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
