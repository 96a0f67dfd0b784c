/*
 * Value object for two long fields and a set; it equals another only when repository, control and
 * the set all match.
 */
package unnamed;

import java.util.Set;

public final class ActiveRosterOrderCache {
    public final long repository;
    public final long control;
    public final Set registered;

    public ActiveRosterOrderCache(long repository, long control, Set registered) {
        this.repository = repository;
        this.control = control;
        this.registered = registered;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ActiveRosterOrderCache)) {
                return false;
            }
            ActiveRosterOrderCache other = (ActiveRosterOrderCache) obj;
            // Set.equals compares elements, so sets of different classes with the same members
            // still match; registered must be non-null.
            return this.repository == other.repository && this.control == other.control && this.registered.equals(other.registered);
        }
        return true;
    }

    @Override
    public int hashCode() {
        // repository's hash times 31 and control go through HashUtil.hashLong, and the set's hash
        // is added, covering the same three fields that equals uses.
        int hashCode = HashUtil.hashLong(Long.hashCode(this.repository) * 31, 31, this.control);
        return this.registered.hashCode() + hashCode;
    }

    @Override
    public String toString() {
        return "ActiveRosterOrderCache(repository=" + this.repository + ", control=" + this.control + ", registered=" + this.registered + ")";
    }
}
