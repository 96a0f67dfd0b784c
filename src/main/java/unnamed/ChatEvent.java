package unnamed;

/** A chat message that arrived on a live table: the packet that carried it and its message id. */
public final class ChatEvent {
    public final LivePacket envelope;
    public final String messageId;

    public ChatEvent(LivePacket envelope, String messageId) {
        this.envelope = envelope;
        this.messageId = messageId;
    }
}
