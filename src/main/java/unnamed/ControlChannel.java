package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The control channel a request went out on; it keeps the requests still in flight. */
public final class ControlChannel {
    public final Set<ControlRequest> inFlight = ConcurrentHashMap.newKeySet();
}
