/*
 * Enumerates the states of a hold: wanted, asking, held, none or invalid.
 */
package unnamed;

public enum HoldStatus {
    WANTED,
    ASKING,
    HELD,
    NONE,
    INVALID
}
