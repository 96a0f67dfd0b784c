package unnamed;

import java.util.Iterator;

/**
 * A lazily iterated sequence of elements (Kotlin's Sequence).
 */
public interface ElementSequence {
    Iterator iterator();
}
