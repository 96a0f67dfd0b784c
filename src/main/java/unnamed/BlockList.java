package unnamed;

import java.util.Set;

/** The "relay:id" keys of the things the user no longer wants shown on the table. */
public final class BlockList {
    public final Set keys;

    public BlockList(Set keys) {
        this.keys = keys;
    }

    public final boolean contains(String relay, String id) {
        return keys.contains(relay + ":" + id);
    }
}
