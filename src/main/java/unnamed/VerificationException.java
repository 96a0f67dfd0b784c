package unnamed;

/** A verification that failed for the given reason; the message is the reason's name. */
public final class VerificationException extends RuntimeException {
    public final VerificationError error;

    public VerificationException(VerificationError error) {
        super(error.name());
        this.error = error;
    }
}
