package unnamed;

/**
 * A relay tunnel reply that fails: the error becomes the ClosedException of the same name, or a
 * PROTOCOL one when the transport has no such reason.
 */
public final class ProtocolFailures {
    private ProtocolFailures() {
    }

    public static void fail(ProtocolError error) {
        ConnectionErrorCode code;
        try {
            code = ConnectionErrorCode.valueOf(error.name());
        } catch (IllegalArgumentException e) {
            code = ConnectionErrorCode.PROTOCOL;
        }
        throw new ClosedException(code, 0);
    }
}
