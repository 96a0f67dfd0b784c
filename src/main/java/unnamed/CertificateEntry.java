/*
 * Pairs a certificate, which may not be null, with an extensions table; a null certificate goes to
 * ThrowHelpers.fail and the constructor never completes.
 */
package unnamed;

import java.util.Hashtable;

public final class CertificateEntry {
	public final CertificateBase certificate;
	public final Hashtable extensions;

	public CertificateEntry(
	CertificateBase    certificate,
	Hashtable          extensions) {
		if (certificate == null) {
			ThrowHelpers.fail("'certificate' cannot be null");
			// Never reached; it tells the compiler this branch ends.
			throw null;
		}

		this.certificate = certificate;
		this.extensions = extensions;
	}
}
