package unnamed;

import java.util.concurrent.Executor;

/**
 * The live configuration of a client context. Its identity side names the local member (its
 * certificate subject and member record) and holds the member's keys; its transport side holds the
 * live channel's handshake state, data access and the executor the channel runs on. A config made
 * for one side leaves the other side's fields null.
 */
public final class LiveConfig {
    public final String subject;
    public final Object member;
    public final HpkeKey privateKey;
    public final Object secretKey;
    public final RingBufferHandler handshakeState;
    public final Object dataAccess;
    public final Executor executor;

    public LiveConfig(String subject, Object member, HpkeKey privateKey, Object secretKey) {
        this.subject = subject;
        this.member = member;
        this.privateKey = privateKey;
        this.secretKey = secretKey;
        this.handshakeState = null;
        this.dataAccess = null;
        this.executor = null;
    }

    public LiveConfig(RingBufferHandler handshakeState, Object dataAccess, Executor executor) {
        this.subject = null;
        this.member = null;
        this.privateKey = null;
        this.secretKey = null;
        this.handshakeState = handshakeState;
        this.dataAccess = dataAccess;
        this.executor = executor;
    }

    @Override
    public String toString() {
        return "LiveConfig(REDACTED)";
    }
}
