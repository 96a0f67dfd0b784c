/*
 * A marker interface that adds no members to ThreadMatcher.
 */
package unnamed;

public interface KeyMarker extends ThreadMatcher {
}
