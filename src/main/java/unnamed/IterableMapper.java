/*
 * Declares mapping a single object and supplying an iterator.
 */
package unnamed;

import java.util.Iterator;

public interface IterableMapper {

    Object map(Object obj);

    Iterator iterator();
}
