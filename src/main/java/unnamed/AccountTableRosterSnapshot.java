/*
 * Holds a long stamp and an entries list in final fields and gives them value equality, so two
 * snapshots match only when the stamps are equal and the lists' own equals agrees.
 */
package unnamed;

import java.util.List;

public final class AccountTableRosterSnapshot {
    public final long stamp;
    public final List entries;

    public AccountTableRosterSnapshot(long stamp, List entries) {
        this.stamp = stamp;
        this.entries = entries;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        return other instanceof AccountTableRosterSnapshot
                && this.stamp == ((AccountTableRosterSnapshot) other).stamp
                && this.entries.equals(((AccountTableRosterSnapshot) other).entries);
    }

    @Override
    public int hashCode() {
        // The stamp hash is multiplied by 31 and the list hash added; for example, stamp 1 with an
        // empty list gives 1 * 31 + 1 = 32.
        int h = Long.hashCode(this.stamp) * 31;
        return h + this.entries.hashCode();
    }

    @Override
    public String toString() {
        return "AccountTableRosterSnapshot(stamp=" + this.stamp + ", entries=" + this.entries + ")";
    }
}
