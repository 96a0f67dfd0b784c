/*
 * Returns a ByteStream slice for a given int, through a single method.
 */
package unnamed;

public interface IndexedStream {
    ByteStream slice(int i);
}
