/*
 * Exposes a count and two byte figures, maxBytes and totalBytes, for reading.
 */
package unnamed;

public interface Counters {
    int count();

    long maxBytes();

    long totalBytes();
}
