package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the listeners registered on a stream; a listener whose write fails removes itself. */
public class ListenerHost {
    public final Set listeners = ConcurrentHashMap.newKeySet();
}
