package unnamed;

/**
 * Failures of the relay client's requests.
 */
public final class ClientErrors {
    private ClientErrors() {
    }

    /** Always throws a ClosedException with the given reason. */
    public static void closedError(ConnectionErrorCode reason) {
        throw new ClosedException(reason, 0);
    }
}
