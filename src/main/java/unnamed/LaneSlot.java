package unnamed;

/**
 * One file of a lane entry (its preview or its full content): the state of its fetch, how many
 * views want it, and, once stored, its path in the file store and the open handle.
 */
public final class LaneSlot {
    public final boolean required;
    public LaneState state = LaneState.WANTED;
    public int demand;
    public String path;
    public FileHandle handle;
    public int retries;
    public long startedAt;
    public long updatedAt;

    public LaneSlot(boolean required) {
        this.required = required;
        this.demand = required ? 1 : 0;
    }
}
