package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The things picked on a gift or item list, in the order they were picked. */
public final class Selection {
    private final LinkedHashSet<String> ids = new LinkedHashSet<>();

    /** Picks id, or unpicks it when already picked; returns whether it is picked now. */
    public final synchronized boolean toggle(String id) {
        if (ids.remove(id)) {
            return false;
        }
        ids.add(id);
        return true;
    }

    public final synchronized boolean contains(String id) {
        return ids.contains(id);
    }

    public final synchronized Set<String> snapshot() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(ids));
    }

    public final synchronized void clear() {
        ids.clear();
    }
}
