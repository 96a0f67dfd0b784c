/*
 * Mutable sync state for one table, seeded from its TableCard. The comment count decides whether
 * there is anything to load. Each session also gets a started flag and two FileRequest channels,
 * one built with true and one with false.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncSession {
    public final String sessionId;
    public final String displayName;
    public final String address;
    public TableCard config;
    public int version;
    public long timestamp;
    public int initialCount;
    public int cursor;
    public boolean hasItems;
    public List items;
    public boolean dirty;
    public final FileRequest plainChannel;
    public final FileRequest urgentChannel;
    public final AtomicBoolean started;

    public SyncSession(String sessionId, String displayName, String address, TableCard tableCard) {
        displayName.getClass();
        address.getClass();
        tableCard.getClass();
        this.sessionId = sessionId;
        this.displayName = displayName;
        this.address = address;
        this.config = tableCard;
        this.plainChannel = new FileRequest(false);
        this.urgentChannel = new FileRequest(true);
        this.started = new AtomicBoolean(false);
        // With zero comments the cursor starts at 0 and items is the empty list. Otherwise the
        // cursor is -1, hasItems is true and items is left null.
        int count = this.config.commentCount;
        this.initialCount = count;
        this.cursor = count == 0 ? 0 : -1;
        this.hasItems = count > 0;
        if (count == 0) {
            this.items = EmptyList.INSTANCE;
        }
    }
}
