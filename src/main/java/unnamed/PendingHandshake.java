package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** A handshake waiting for the peer's hello: the live table, conversation and id it was registered for. */
public final class PendingHandshake {
    public final LiveTableHandle connector;
    public final ConnectionLossReason conversation;
    public final String conversationId;
    public final AtomicBoolean started = new AtomicBoolean(false);

    public PendingHandshake(LiveTableHandle connector, ConnectionLossReason conversation, String conversationId) {
        this.connector = connector;
        this.conversation = conversation;
        this.conversationId = conversationId;
    }
}
