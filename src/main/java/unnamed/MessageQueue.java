package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shared table of queued relay messages. PeerInfo only reads it while setting up, and nothing
 * in the program shows more, so it is the plainest form: an empty concurrent map.
 */
public final class MessageQueue {
    public static final Map entries = new ConcurrentHashMap();

    private MessageQueue() {
    }
}
