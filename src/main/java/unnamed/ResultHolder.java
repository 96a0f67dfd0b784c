package unnamed;

import java.util.Collections;
import java.util.Set;

/** Shared empty results. */
public final class ResultHolder {
    /** The empty, read-only set, for a store write that deletes nothing. */
    public static final Set EMPTY_SET = Collections.emptySet();

    private ResultHolder() {
    }
}
