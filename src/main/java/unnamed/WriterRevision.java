package unnamed;

/**
 * The revision of a stored relay setup that a writer read; a revision-bound replacement only
 * succeeds while the store still holds that revision.
 */
public final class WriterRevision {
    public final long number;

    public WriterRevision(long number) {
        this.number = number;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WriterRevision && ((WriterRevision) other).number == this.number;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.number);
    }

    @Override
    public String toString() {
        return "WriterRevision(" + this.number + ")";
    }
}
