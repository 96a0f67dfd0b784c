package unnamed;

/** The crypto provider a TLS certificate was made by; the certificate only keeps it. */
public interface CertificateProvider {
}
