/*
 * Enumerates three kinds of wire, with no data or behaviour attached.
 */
package unnamed;

public enum WireType {
    EXTERNAL_LINK,
    CONTROL_WIRE,
    RELATION_WIRE
}
