/*
 * Two error kinds, TOO_LARGE and UNREADABLE, with no data of their own.
 */
package unnamed;

public enum ErrorCodeEnum {
    TOO_LARGE,
    UNREADABLE;

    ErrorCodeEnum() {
    }
}
