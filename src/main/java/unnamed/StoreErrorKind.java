/*
 * Kinds of store failure, as plain constants with an empty constructor.
 */
package unnamed;

public enum StoreErrorKind {
    PARTIAL_STATE,
    INVALID_RECORD,
    DEPENDENT_STATE_WITHOUT_RECORD,
    WRITER_BUSY,
    IO_UNCERTAIN;

    StoreErrorKind() {
    }
}
