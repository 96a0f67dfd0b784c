/*
 * Lists nine categories for rejecting a message, from SCHEMA through CLOSED.
 */
package unnamed;

public enum RejectReason {
    SCHEMA, LIMIT, BINDING, SIGNATURE, AUTH, ALLOWLIST, CONTACT, LEGACY_ROUTE, CLOSED;
}
