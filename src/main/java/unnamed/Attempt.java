package unnamed;

/**
 * A table refresh attempt: the table, the mutation generation and the state revision it was made
 * against. A failed attempt is retried only while all three still match.
 */
public final class Attempt {
    public final long tableId;
    public final long generation;
    public final long revision;

    public Attempt(long tableId, long generation, long revision) {
        this.tableId = tableId;
        this.generation = generation;
        this.revision = revision;
    }

    @Override
    public String toString() {
        return "Attempt(tableId=" + this.tableId + ", generation=" + this.generation + ", revision=" + this.revision + ')';
    }
}
