package unnamed;

import java.util.List;

/**
 * The private store at one moment: the things it lists (ImageSource2 entries) and how many records it
 * holds in all.
 */
public final class VaultSnapshot {
    public final List items;
    public final int objectCount;

    public VaultSnapshot(List items, int objectCount) {
        this.items = items;
        this.objectCount = objectCount;
    }
}
