package unnamed;

/**
 * Failure categories passed to ErrorReporter.fail; order fixes ordinals.
 */
public enum ErrorKind2 {
    FORMAT, SIGNATURE, VALIDITY, TRUST, ROLLBACK, CONFLICT, CAPACITY, STORAGE, CLOSED;
}
