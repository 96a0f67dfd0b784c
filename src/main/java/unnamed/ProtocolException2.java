package unnamed;

/** Thrown where no branch of a choice matched (variant constructor), wrapping a socket option failure, or rejecting a social operation with its reason. */
public class ProtocolException2 extends RuntimeException {
    public ProtocolException2(int kind) {
        super("No branch matched (" + kind + ")");
    }

    public ProtocolException2(Throwable cause) {
        super(cause);
    }

    public ProtocolException2(ErrorReason reason) {
        super("Social operation rejected: " + reason.name());
    }
}
