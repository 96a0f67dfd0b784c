package unnamed;

/**
 * The defaults mask can suppress the cause; code and message are handled as shown.
 */
public final class MediaStateException extends IllegalStateException {

    public MediaStateException(RecoveryErrorCode code, String message, Exception cause, int defaults) {
        // Bit 8 of the defaults mask leaves the cause unset.
        super(message, (defaults & 8) != 0 ? null : cause);
    }
}
