package unnamed;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/** The peer sessions of one live table, by peer account id, and the hellos that open them. */
public final class TableSessions {
    public final String tableId;
    public final ConcurrentHashMap peers = new ConcurrentHashMap();
    public final Task clock = NanoClock.INSTANCE;

    public TableSessions(String tableId) {
        this.tableId = tableId;
    }

    /** Says hello on the session's conversation with our nonce; reason names why, for diagnostics. */
    public final void sendHello(TablePeerSession session, String reason) {
        session.lastHelloAt = ((Number) clock.invoke()).longValue();
        session.conversation.send(HelloCodec.encode(new HelloMessage(MessageType.HELLO, tableId, session.conversation.id, session.localNonce)));
        Diagnostics.instance.record(reason);
    }

    /**
     * A frame from peer peerId on conversationId: a hello marks the session's hello seen (answered
     * once with our own), anything else is delivered to the session. A frame with no session is wiped.
     */
    public final void receive(String peerId, String conversationId, byte[] frame) {
        TablePeerSession session = (TablePeerSession) peers.get(peerId);
        if (session == null || !session.conversation.id.equals(conversationId)) {
            Arrays.fill(frame, (byte) 0);
            return;
        }
        HelloMessage hello = HelloCodec.tryParse(frame);
        if (hello != null) {
            if (hello.type == MessageType.HELLO && tableId.equals(hello.tableId)) {
                boolean first;
                synchronized (session) {
                    first = !session.helloSeen;
                    session.helloSeen = true;
                    session.remoteNonce = hello.nonce;
                }
                if (first) {
                    sendHello(session, "peer-hello");
                }
                return;
            }
        }
        session.inbox.add(frame);
    }
}
