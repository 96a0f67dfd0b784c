/*
 * Declares a marker interface that adds no members beyond Touchable.
 */
package unnamed;

public interface ScopedTaskMarker extends Touchable {
}
