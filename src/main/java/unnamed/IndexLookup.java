/*
 * Single-method interface that maps an entry to an int index.
 */
package unnamed;

public interface IndexLookup {

    int indexOf(Object entry);

}
