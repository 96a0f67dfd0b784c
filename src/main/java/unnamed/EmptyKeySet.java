package unnamed;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/**
 * The shared empty set of keys (Kotlin's EmptySet).
 */
public final class EmptyKeySet extends AbstractSet implements Serializable {
    public static final EmptyKeySet INSTANCE = new EmptyKeySet();

    private EmptyKeySet() {
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
