/*
 * Contract to prepare a CertificateBase and verify bytes against one.
 */
package unnamed;

public interface ChallengeVerifier {

    boolean verify(CertificateBase certificate, byte[] data);

    CertificateBase prepare(CertificateBase certificate);
}
