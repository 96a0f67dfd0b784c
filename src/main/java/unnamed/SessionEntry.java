package unnamed;

/**
 * A live session on a table revision: the revision's record, the member who owns the session and
 * the channel it runs on (null until one is attached).
 */
public final class SessionEntry {
    public final RecordEntry record;
    public final String ownerId;
    public volatile Object channel;
    public volatile boolean closed;

    public SessionEntry(RecordEntry record, String ownerId) {
        this.record = record;
        this.ownerId = ownerId;
    }
}
