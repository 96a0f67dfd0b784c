/*
 * An immutable record of a name, a TimeWindow target and a long timestamp, all set once in the
 * constructor.
 */
package unnamed;

public final class SessionRecord {
    public final String name;
    public final TimeWindow target;
    public final long timestamp;

    public SessionRecord(String name, TimeWindow target, long timestamp) {
        this.name = name;
        this.target = target;
        this.timestamp = timestamp;
    }
}
