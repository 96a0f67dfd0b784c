/*
 * Unchecked IllegalStateException that always carries the same fixed message.
 */
package unnamed;

public final class LocalHistoryCapacityException extends IllegalStateException {
    public LocalHistoryCapacityException() {
        super("Local relationship history capacity");
    }
}
