package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shared table of queued relay messages, a concurrent map that PeerInfo reads while setting
 * up.
 */
public final class MessageQueue {
    public static final Map entries = new ConcurrentHashMap();

    private MessageQueue() {
    }
}
