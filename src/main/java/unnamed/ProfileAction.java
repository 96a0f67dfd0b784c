/*
 * Six constants naming actions, with no fields or methods of their own.
 */
package unnamed;

public enum ProfileAction {
    IMPORT,
    OWNER_IMPORT,
    GUEST_RESTORE,
    ENABLE,
    DISABLE,
    REMOVE;
}
