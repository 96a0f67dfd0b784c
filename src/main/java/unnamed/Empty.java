/*
 * Journal state value holding an initialized flag and an optional PublishedHead, compared and
 * hashed by both fields.
 */
package unnamed;

public final class Empty implements JournalState {
    public final boolean initialized;
    public final PublishedHead head;

    public Empty(boolean initialized, PublishedHead head) {
        this.initialized = initialized;
        this.head = head;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Empty)) {
            return false;
        } else {
            Empty that = (Empty) other;
            if (this.initialized != that.initialized) {
                return false;
            } else {
                return Intrinsics.areEqual(this.head, that.head);
            }
        }
    }

    @Override
    public int hashCode() {
        // A null head hashes as 0, which agrees with equals, since areEqual treats two null heads
        // as equal.
        int result = Boolean.hashCode(this.initialized) * 31;
        PublishedHead head = this.head;
        return result + (head == null ? 0 : head.hashCode());
    }

    @Override
    public String toString() {
        return "Empty(initialized=" + this.initialized + ", head=" + this.head + ")";
    }
}
