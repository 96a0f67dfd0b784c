package unnamed;

import java.util.Map;

/** Kotlin's mapOf(vararg pairs): a read-only map in the given order. */
public final class Maps2 {
    private Maps2() {
    }

    public static Map mapOf(ValuePair... pairs) {
        return MapUtils.mapOf(pairs);
    }
}
