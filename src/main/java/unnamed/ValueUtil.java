package unnamed;

import java.util.Collections;
import java.util.Set;

/** Small immutable value helpers. */
public final class ValueUtil {
    private ValueUtil() {
    }

    /** A read-only set holding only value. */
    public static Set singletonSet(Object value) {
        return Collections.singleton(value);
    }
}
