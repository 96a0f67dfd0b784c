/*
 * A Map that also gets, sets and removes entries by an int key.
 */
package unnamed;

import java.util.Map;

public interface IndexedMap2 extends Map {
    Object get(int key);

    Object setAt(int key, Object value);

    Object remove(int key);

    java.lang.Iterable entries();
}
