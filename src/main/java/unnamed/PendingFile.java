package unnamed;

/** A stored lane file as read under the cache lock, checked against the store afterwards. */
public final class PendingFile {
    public final LaneEntry entry;
    public final LaneSlot slot;
    public final String path;
    public final FileHandle handle;

    public PendingFile(LaneEntry entry, LaneSlot slot, String path, FileHandle handle) {
        this.entry = entry;
        this.slot = slot;
        this.path = path;
        this.handle = handle;
    }
}
