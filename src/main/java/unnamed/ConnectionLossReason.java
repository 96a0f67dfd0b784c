package unnamed;

import java.util.function.Consumer;

/**
 * The public conversation a peer connection carries table frames on: its id, the time its nonce
 * was set (zero until then) and the sink its outgoing frames go to.
 */
public final class ConnectionLossReason {
    public final String id;
    public volatile long nonceTime;
    private final Consumer<byte[]> sink;

    public ConnectionLossReason(String id, Consumer<byte[]> sink) {
        id.getClass();
        this.id = id;
        this.sink = sink;
    }

    public final String conversationId() {
        return id;
    }

    /** Whether the conversation's nonce has been set, so frames on it can be trusted. */
    public final boolean nonceTime() {
        return nonceTime != 0L;
    }

    public final void send(byte[] frame) {
        sink.accept(frame);
    }
}
