package unnamed;

/** A parsed live table hello: its type, the table and conversation it is for and the sender's nonce. */
public final class HelloMessage implements AutoCloseable {
    public final MessageType type;
    public final String tableId;
    public final String conversationId;
    public final String nonce;

    public HelloMessage(MessageType type, String tableId, String conversationId, String nonce) {
        this.type = type;
        this.tableId = tableId;
        this.conversationId = conversationId;
        this.nonce = nonce;
    }

    @Override
    public final void close() {
    }
}
