package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The session used when a caller gives none: values attached to it by key, such as the node
 * limits a tree cache keeps per session. INSTANCE is the shared default.
 */
public class DefaultSession {
    public static final DefaultSession INSTANCE = new DefaultSession();

    private final ConcurrentHashMap values = new ConcurrentHashMap();

    /** The value attached under key, or null. */
    public final Object get(Object key) {
        return values.get(key);
    }

    /** Attaches value under key and returns the value it replaces, or null. */
    public final Object put(Object key, Object value) {
        return values.put(key, value);
    }

    @Override
    public String toString() {
        return "DefaultSession";
    }
}
