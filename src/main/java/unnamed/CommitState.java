/*
 * Four commit states, declared in the order ABSENT, PREPARED, STAGED, COMMITTED, which is also
 * their ordinal order.
 */
package unnamed;

public enum CommitState {

    ABSENT,
    PREPARED,
    STAGED,
    COMMITTED
}
