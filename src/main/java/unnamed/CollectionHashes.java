package unnamed;

import java.util.List;

/** A hashCode step over a list: (accumulated + list hash) * multiplier. */
public final class CollectionHashes {
    private CollectionHashes() {
    }

    public static int hashList(List values, int accumulated, int multiplier) {
        return ResourceUtils.hashMix(values, accumulated, multiplier);
    }
}
