package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * A list of relays offered for a meeting, named by its id, with the relay ids it holds.
 */
public final class RelayList {
    public final String id;
    public final List relays;

    public RelayList(String id, List relays) {
        this.id = id;
        this.relays = Collections.unmodifiableList(relays);
    }

    @Override
    public final String toString() {
        return "RelayList(id=" + id + ", relays=" + relays.size() + ")";
    }
}
