package unnamed;

/** An invitation link that could not be read; the message is the error's name. */
public final class InvitationFormatException extends IllegalArgumentException {
    public final InvitationError error;

    public InvitationFormatException(InvitationError error) {
        super(error.name());
        this.error = error;
    }
}
