/*
 * Declares a span with long start and end positions and a range.
 */
package unnamed;

public interface Span {
    long start();

    long end();

    Lane getRange();
}
