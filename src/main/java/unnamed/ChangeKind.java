/*
 * Names seven kinds of change, ADD through RESTORE plus UNCHANGED.
 */
package unnamed;

public enum ChangeKind {
    ADD,
    UPDATE,
    ENABLE,
    DISABLE,
    REMOVE,
    RESTORE,
    UNCHANGED;

    private ChangeKind() {
    }
}
