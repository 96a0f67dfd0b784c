package unnamed;

import java.util.LinkedHashSet;

/**
 * A set that merges others into itself (HashUtil.combine): copy is a shallow copy, merge adds the
 * other's values.
 */
public final class MergeableSet {
    public final LinkedHashSet values = new LinkedHashSet();

    public MergeableSet copy() {
        MergeableSet copy = new MergeableSet();
        copy.values.addAll(this.values);
        return copy;
    }

    public MergeableSet merge(MergeableSet other) {
        this.values.addAll(other.values);
        return this;
    }
}
