/*
 * Immutable pair of a generation number and a nullable Boolean, with equality, hashing and text
 * all built from both fields.
 */
package unnamed;

public final class Verdict {
    public final long generation;
    public final Boolean matches;

    public Verdict(long generation, Boolean matches) {

        this.generation = generation;
        this.matches = matches;
    }

    @Override
    public final boolean equals(Object other) {
        // The same instance is equal at once, without any field checks.
        if (this != other) {
            if (!(other instanceof Verdict)) {
                return false;
            }
            Verdict verdict = (Verdict) other;
            if (this.generation != verdict.generation) {
                return false;
            }
            if (!Objects2.equal(this.matches, verdict.matches)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: generation 1 with matches TRUE gives 1 * 31 + 1231 = 1262; a null matches adds
        // 0.
        int hashCode = (Long.hashCode(this.generation) * 31) + 0;
        Boolean bool = this.matches;
        return hashCode + (bool == null ? 0 : bool.hashCode());
    }

    @Override
    public final String toString() {
        return "Verdict(generation=" + this.generation + ", matches=" + this.matches + ")";
    }
}
