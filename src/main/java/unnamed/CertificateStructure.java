package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

/**
 * An X.509 certificate (RFC 5280) as a TLS certificate reads it: from the to-be-signed part the
 * issuer and the extensions, and the subject with its public key info. The DER parsing hands on
 * to BouncyCastle; the parts are given in this package's ASN.1 types.
 */
public final class CertificateStructure {
    public final Tbs tbs;
    public final SubjectInfo subjectInfo;
    private final byte[] encoding;

    /** The to-be-signed fields read here: the issuer name and the extensions, null when absent. */
    public static final class Tbs {
        public final Asn1Object issuer;
        public final CertExtensions extensions;

        public Tbs(Asn1Object issuer, CertExtensions extensions) {
            this.issuer = issuer;
            this.extensions = extensions;
        }
    }

    /** The subject: its distinguished name and its SubjectPublicKeyInfo. */
    public static final class SubjectInfo {
        public final X500Principal subjectName;
        public final Asn1Object publicKeyInfo;

        public SubjectInfo(X500Principal subjectName, Asn1Object publicKeyInfo) {
            this.subjectName = subjectName;
            this.publicKeyInfo = publicKeyInfo;
        }
    }

    private CertificateStructure(Tbs tbs, SubjectInfo subjectInfo, byte[] encoding) {
        this.tbs = tbs;
        this.subjectInfo = subjectInfo;
        this.encoding = encoding;
    }

    /** Reads a certificate; anything that is not one fails with IllegalArgumentException. */
    public static CertificateStructure fromEncoding(Asn1Primitive value) {
        try {
            Certificate certificate = Certificate.getInstance(value.getEncoded());
            CertExtensions extensions = null;
            Extensions present = certificate.getTBSCertificate().getExtensions();
            if (present != null) {
                extensions = new CertExtensions();
                Enumeration oids = present.oids();
                while (oids.hasMoreElements()) {
                    Extension source = present.getExtension((ASN1ObjectIdentifier) oids.nextElement());
                    CertExtension extension = new CertExtension();
                    extension.oid = new ObjectIdentifier(source.getExtnId().getId());
                    extension.critical = source.isCritical();
                    extension.value = new Asn1OctetString(source.getExtnValue().getOctets());
                    extensions.table.put(extension.oid, extension);
                }
            }
            Tbs tbs = new Tbs(Asn1Object.fromByteArray(certificate.getIssuer().getEncoded(ASN1Encoding.DER)), extensions);
            SubjectInfo subject = new SubjectInfo(new X500Principal(certificate.getSubject().getEncoded(ASN1Encoding.DER)),
                    Asn1Object.fromByteArray(certificate.getSubjectPublicKeyInfo().getEncoded(ASN1Encoding.DER)));
            return new CertificateStructure(tbs, subject, certificate.getEncoded(ASN1Encoding.DER));
        } catch (IOException e) {
            throw new IllegalArgumentException("malformed certificate: " + e.getMessage(), e);
        }
    }

    /** The certificate's DER encoding. */
    public final byte[] getEncoded() throws IOException {
        return this.encoding.clone();
    }
}
