package unnamed;

import java.util.List;

/** Hash steps in the data classes' style: (accumulated + field hash) * multiplier. */
public final class HashHelpers {
    private HashHelpers() {
    }

    public static int hashList(List list, int accumulated, int multiplier) {
        return (accumulated + list.hashCode()) * multiplier;
    }
}
