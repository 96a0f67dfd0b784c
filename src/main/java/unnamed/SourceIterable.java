package unnamed;

import java.util.Iterator;

/**
 * The source that a mapped sequence draws its elements from.
 */
public interface SourceIterable {
    Iterator iterator();
}
