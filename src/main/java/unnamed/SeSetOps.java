package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/** Set unions that keep the order of the first set, then the second. */
public final class SeSetOps {
    private SeSetOps() {
    }

    public static LinkedHashSet union(Set first, Set second) {
        LinkedHashSet result = new LinkedHashSet(first);
        result.addAll(second);
        return result;
    }
}
