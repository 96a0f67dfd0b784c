/*
 * Adds no members to AutoCloseable, so close is the only method implementers must supply.
 */
package unnamed;

public interface ResourceHandle extends AutoCloseable {
}
