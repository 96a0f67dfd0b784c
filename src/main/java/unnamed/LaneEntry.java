package unnamed;

/**
 * A table object kept in the lane cache, keyed "owner:id": the preview slot is always wanted, the
 * full content only once a view asks for it.
 */
public final class LaneEntry {
    public final String key;
    public final String ownerId;
    public final String name;
    public final LaneSlot primary = new LaneSlot(true);
    public final LaneSlot secondary = new LaneSlot(false);

    public LaneEntry(String ownerId, String name) {
        this.key = ownerId + ":" + name;
        this.ownerId = ownerId;
        this.name = name;
    }
}
