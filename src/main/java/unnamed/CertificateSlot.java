package unnamed;

/** Holds the relay principal certificate a lease presents; empty until one is issued. */
public final class CertificateSlot {
    public volatile RelayPrincipalCertificate certificate;
}
