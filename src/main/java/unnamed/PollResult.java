package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A checked page of a gate POLL: the relay epoch, the entries in seq order, the cursor to poll
 * from next, whether more entries wait, and until when the page's data is valid.
 */
public final class PollResult {
    public final byte[] epoch;
    public final ArrayList entries;
    public final long cursor;
    public final boolean hasMore;
    public final long dataThroughExpiresAt;

    public PollResult(byte[] epoch, List entries, long cursor, boolean hasMore, long dataThroughExpiresAt) {
        this.epoch = epoch;
        this.entries = new ArrayList(entries);
        this.cursor = cursor;
        this.hasMore = hasMore;
        this.dataThroughExpiresAt = dataThroughExpiresAt;
    }
}
