package unnamed;

import java.util.Objects;

/**
 * One control-plane message: its type, the session it belongs to, an argument and a nonce.
 */
public final class ControlMessage {
    public final ControlMessageType kind;
    public final String sessionId;
    public final long argument;
    public final long nonce;

    public ControlMessage(ControlMessageType kind, String sessionId, long argument, long nonce) {
        this.kind = kind;
        this.sessionId = sessionId;
        this.argument = argument;
        this.nonce = nonce;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ControlMessage)) {
            return false;
        }
        ControlMessage that = (ControlMessage) other;
        return kind == that.kind && Objects.equals(sessionId, that.sessionId) && argument == that.argument
                && nonce == that.nonce;
    }

    @Override
    public final int hashCode() {
        return ((Objects.hashCode(kind) * 31 + Objects.hashCode(sessionId)) * 31 + Long.hashCode(argument)) * 31
                + Long.hashCode(nonce);
    }

    @Override
    public final String toString() {
        // The session id stays out of logs.
        return "ControlMessage(kind=" + kind + ", argument=" + argument + ", nonce=" + nonce + ")";
    }
}
