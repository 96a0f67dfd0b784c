package unnamed;

/**
 * Checks a relay principal credential block against the principal it must belong to: the block
 * must parse as a credential of that owner, else the relay check fails.
 */
public final class CredentialValidator {
    private CredentialValidator() {
    }

    public static RelayPrincipalCertificate validate(String expectedOwnerPrincipal, byte[] credential) {
        return RelayCredentials.parseCredential(expectedOwnerPrincipal, credential);
    }
}
