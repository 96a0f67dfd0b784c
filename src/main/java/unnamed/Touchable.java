/*
 * Declares release, count and two touch overloads, each touch returning a Touchable.
 */
package unnamed;

public interface Touchable {
    boolean release();

    int count();

    Touchable touch(Object f);

    Touchable touch();
}
