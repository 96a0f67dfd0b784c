package unnamed;

/**
 * An invitation was refused: kind says whether its format, signature, validity window or trust
 * failed. The message is INVITATION_ plus the kind's name.
 */
public final class InvitationException extends IllegalStateException {
    public final ErrorKind2 kind;

    public InvitationException(ErrorKind2 kind) {
        super("INVITATION_" + kind.name());
        this.kind = kind;
    }
}
