/*
 * Storage outcomes: invalid, capacity limits, missing, failure, uncertain, closed.
 */
package unnamed;

public enum StorageStatus {
    INVALID,
    CAPACITY,
    RETENTION_CAPACITY,
    NOT_FOUND,
    STORAGE,
    UNCERTAIN,
    CLOSED
}
