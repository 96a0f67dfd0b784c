package unnamed;

/**
 * Opens the live backend of a table session for the local identity, the table's controller
 * description, its event log, its encrypted store and the check that the table entry still holds.
 */
public interface SessionFactory {
    ResourceSource createSession(IdentityKeyPair identity, Controller controller, ThrowHelpers events,
                                 EncryptedStore keyring, DispatchTask3 entryCheck);

    default ResourceSource create(IdentityKeyPair identity, Controller controller, ThrowHelpers events,
                                  EncryptedStore keyring, DispatchTask3 entryCheck) {
        return createSession(identity, controller, events, keyring, entryCheck);
    }
}
