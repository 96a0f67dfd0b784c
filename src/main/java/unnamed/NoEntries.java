package unnamed;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/** The shared empty, read-only map. */
public final class NoEntries extends AbstractMap implements Serializable {
    public static final NoEntries INSTANCE = new NoEntries();

    private NoEntries() {
    }

    @Override
    public final Set entrySet() {
        return Collections.emptySet();
    }
}
