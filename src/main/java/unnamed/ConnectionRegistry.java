package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** The live connections by relay id, each registered by the owner that opened it. */
public final class ConnectionRegistry {
    public final ConcurrentHashMap connections = new ConcurrentHashMap();
}
