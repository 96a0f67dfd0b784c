package unnamed;

/**
 * What a relay account's lease owner holds about the account's current record: its generation
 * and expiry, the ticket its endpoint is opened with, and the proof-of-work difficulty the relay
 * asks of the notification hints sent through it.
 */
public final class RecordBundle {
    public final long generation;
    public final long expiry;
    public final Object ticket;
    public final int difficulty;
    // The handle of the notify session the record's endpoint is open on, when there is one.
    public RelayHandle handle;

    public RecordBundle(long generation, long expiry, Object ticket, int difficulty) {
        this.generation = generation;
        this.expiry = expiry;
        this.ticket = ticket;
        this.difficulty = difficulty;
    }
}
