package unnamed;

/** Reads a relay device credential that must belong to the given owner principal. */
public final class PrincipalParser {
    private PrincipalParser() {
    }

    public static RelayPrincipalCertificate parse(String ownerPrincipal, byte[] credential) {
        return RelayCredentials.parseCredential(ownerPrincipal, credential);
    }
}
