package unnamed;

/** Checks of the relay account bridge: a failed state check throws the relay error given. */
public final class RelayPreconditions {
    private RelayPreconditions() {
    }

    public static void checkState(boolean condition, ErrorKind2 error) {
        if (!condition) {
            throw new RelayServiceException(error);
        }
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Failed requirement.");
        }
    }
}
