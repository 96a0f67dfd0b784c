/*
 * Pair value whose equality, hash and (first, second) text form are all built from its two
 * components.
 */
package unnamed;

import java.io.Serializable;

public final class ValuePair<A, B> extends Pair<A, B> implements Serializable {
    public ValuePair(final A first, final B second) {
        super(first, second);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Only another ValuePair can be equal; a plain Pair with the same components is not.
        if (!(o instanceof ValuePair)) {
            return false;
        }
        final ValuePair pair = (ValuePair)o;
        return Objects2.equal(this.first, pair.first) && Objects2.equal(this.second, pair.second);
    }

    @Override
    public final int hashCode() {
        final Object first = this.first;
        int hashCode = 0;
        int hashCode2;
        if (first == null) {
            hashCode2 = 0;
        }
        else {
            hashCode2 = first.hashCode();
        }
        // Computes 31 * hash(first) + hash(second), with null as 0: hashes 1 and 2 give 33.
        final int n = hashCode2 * 31;
        final Object second = this.second;
        if (second != null) {
            hashCode = second.hashCode();
        }
        return n + hashCode;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("(");
        // StringBuilder prints a null component as null, e.g. (a, null).
        sb.append(this.first);
        sb.append(", ");
        sb.append(this.second);
        sb.append(")");
        return sb.toString();
    }
}
