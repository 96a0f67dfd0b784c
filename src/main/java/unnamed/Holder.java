package unnamed;

import java.io.Serializable;

/** A mutable reference that lambdas and listeners share: value is read and replaced in place. */
public final class Holder implements Serializable {
    public Object value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }

    /**
     * Tests item against what the holder holds: nothing accepts all, a Set accepts each item once
     * (first sighting), a predicate or Transform decides, anything else must be equal.
     */
    public final boolean accept(Object item) {
        Object held = this.value;
        if (held == null) {
            return true;
        }
        if (held instanceof java.util.Set) {
            return ((java.util.Set) held).add(item);
        }
        if (held instanceof java.util.function.Predicate) {
            return ((java.util.function.Predicate) held).test(item);
        }
        if (held instanceof Transform) {
            return Boolean.TRUE.equals(((Transform) held).invoke(item));
        }
        return held.equals(item);
    }
}
