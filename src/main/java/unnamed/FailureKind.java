package unnamed;

/**
 * What a meeting step failed on: the contact, a closed session, the service, or a malformed
 * message.
 */
public enum FailureKind {
    CONTACT,
    CLOSED,
    SERVICE,
    SCHEMA
}
