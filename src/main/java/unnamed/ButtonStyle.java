/*
 * Five named constants with no fields or behavior of their own.
 */
package unnamed;

public enum ButtonStyle {
    PRIMARY,
    SOFT,
    AMBER,
    GHOST,
    DANGER;

    ButtonStyle() {
    }
}
