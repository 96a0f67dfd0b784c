package unnamed;

/**
 * A gate transport or protocol failure: the kind, a fixed message, and the underlying cause, if
 * any. Response bodies are never part of the message.
 */
public class ProtocolException3 extends RuntimeException {
    public final Enum kind;

    public ProtocolException3(Enum kind, String message, Throwable cause) {
        super(message, cause);
        this.kind = kind;
    }

    public ProtocolException3(Enum kind, String message) {
        this(kind, message, null);
    }

    public ProtocolException3(Enum kind) {
        this(kind, kind.name(), null);
    }
}
