package unnamed;

import java.util.Collections;
import java.util.Map;

/** Options of a request; DEFAULT sets none. */
public final class EmptyOptions {
    public static final EmptyOptions DEFAULT = new EmptyOptions(Collections.emptyMap());

    public final Map values;

    public EmptyOptions(Map values) {
        this.values = values;
    }
}
