package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** Named string properties set on a stream host. */
public final class StreamHost {
    public final ConcurrentHashMap<String, String> properties = new ConcurrentHashMap<String, String>();

    public final void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public final String getProperty(String key) {
        return properties.get(key);
    }
}
