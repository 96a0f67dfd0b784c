/*
 * Mutable holder of a single long value, which starts at zero.
 */
package unnamed;

public final class Counter {
    public long value;
}
