/*
 * Three lifecycle states for a handle: active, committed, invalidated.
 */
package unnamed;

public enum HandleState {
    ACTIVE,
    COMMITTED,
    INVALIDATED
}
