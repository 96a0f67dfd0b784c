package unnamed;

/**
 * A lease manager's view of one flow at one moment: its key, the manager epoch, how many bytes
 * the flow had sent and its lock object. reserve accepts the snapshot only while all of them are
 * unchanged; the epoch is also read as version.
 */
public final class LeaseSnapshot {
    public final String key;
    public final long epoch;
    public final long version;
    public final long bytesSent;
    public final Object lock;

    public LeaseSnapshot(String key, long epoch, long bytesSent, Object lock) {
        key.getClass();
        this.key = key;
        this.epoch = this.version = epoch;
        this.bytesSent = bytesSent;
        this.lock = lock;
    }

    @Override
    public final String toString() {
        return "LeaseSnapshot(key=" + key + ", epoch=" + epoch + ", bytesSent=" + bytesSent + ")";
    }
}
