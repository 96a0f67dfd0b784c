/*
 * Enumerates four lock failure cases: busy, timeout, cancelled and unreadable.
 */
package unnamed;

public enum LockFailure
{
    BUSY,
    TIMEOUT,
    CANCELLED,
    UNREADABLE;
}
