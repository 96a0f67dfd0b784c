package unnamed;

/** Thrown where no branch of a choice matched (variant constructor), or wrapping a socket option failure. */
public class ProtocolException2 extends RuntimeException {
    public ProtocolException2(int kind) {
        super("No branch matched (" + kind + ")");
    }

    public ProtocolException2(Throwable cause) {
        super(cause);
    }
}
