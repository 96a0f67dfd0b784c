package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** A message of a table session as its store keeps it: its id, its text and when it was written. */
public final class MessageRecord {
    public final String id;
    public final String text;
    public final long createdAt;

    public MessageRecord(String id, String text, long createdAt) {
        this.id = id;
        this.text = text;
        this.createdAt = createdAt;
    }

    /** The messages of one session by id. */
    public static final class Store {
        private final ConcurrentHashMap<String, MessageRecord> byId = new ConcurrentHashMap<>();

        public final void put(MessageRecord record) {
            byId.put(record.id, record);
        }

        /** The message with this id, or null. */
        public final MessageRecord find(String id) {
            return byId.get(id);
        }
    }

    @Override
    public final String toString() {
        return "MessageRecord(REDACTED)";
    }
}
