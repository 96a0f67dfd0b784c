package unnamed;

import java.util.List;

/** A hashCode step over a list: (accumulated + list hash) * multiplier. */
public final class HashCombiner {
    private HashCombiner() {
    }

    public static int combine(List values, int accumulated, int multiplier) {
        return ResourceUtils.hashMix(values, accumulated, multiplier);
    }
}
