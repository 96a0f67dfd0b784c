/*
 * Immutable value that pairs an id with a deadline in milliseconds. Equality and hashing use both
 * fields, and toString labels it Window.
 */
package unnamed;

public final class Window2 {

    public final long id;
    public final long deadlineMillis;

    public Window2(long id, long deadlineMillis) {
        this.id = id;
        this.deadlineMillis = deadlineMillis;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Window2)) {
            return false;
        }
        Window2 other = (Window2)object;
        if (this.id != other.id) {
            return false;
        }
        return this.deadlineMillis == other.deadlineMillis;
    }

    @Override
    public final int hashCode() {
        int n = Long.hashCode(this.id);
        // A 31-based combination, so swapping id and deadline usually changes the hash.
        return n * 31 + Long.hashCode(this.deadlineMillis);
    }

    @Override
    public final String toString() {
        return "Window(id=" + this.id + ", deadlineMillis=" + this.deadlineMillis + ")";
    }
}
