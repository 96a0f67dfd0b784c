package unnamed;

import java.util.Collections;

/**
 * The line channel of a live table: a line of text goes to one member as a TABLE_LINE request
 * with its "text" field, the form the receiving side reads.
 */
public final class LiveChannel {
    public final Dispatcher dispatcher;

    public LiveChannel(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** Sends text to the member memberId and waits for the member's reply. */
    public final void send(String memberId, String text) {
        ShareSession session = dispatcher.currentSession();
        Envelope request;
        synchronized (session) {
            request = session.sendRequest("TABLE_LINE", memberId, Collections.singletonMap("text", text), Long.MAX_VALUE);
        }
        dispatcher.call(memberId, request);
    }
}
