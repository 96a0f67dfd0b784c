/*
 * Declares a Multimap that also exposes its content as a CharSequence.
 */
package unnamed;

public interface TextSource extends Multimap {
    CharSequence text();
}
