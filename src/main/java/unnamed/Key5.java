package unnamed;

/**
 * A lease ticket: the lease manager's epoch, the ticket's sequence number and the key (account or
 * relation id) it was opened for. Equal tickets name the same opening.
 */
public final class Key5 {
    public final long epoch;
    public final long sequence;
    public final String key;
    // The key under the names its readers use.
    public final String account;
    public final String id;
    public final String identifier;

    public Key5(long epoch, long sequence, String key) {
        key.getClass();
        this.epoch = epoch;
        this.sequence = sequence;
        this.key = key;
        this.account = key;
        this.id = key;
        this.identifier = key;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Key5)) {
            return false;
        }
        Key5 that = (Key5) other;
        return this.epoch == that.epoch && this.sequence == that.sequence && this.key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return (Long.hashCode(this.epoch) * 31 + Long.hashCode(this.sequence)) * 31 + this.key.hashCode();
    }

    @Override
    public String toString() {
        return "Key5(epoch=" + this.epoch + ", sequence=" + this.sequence + ")";
    }
}
