/*
 * Wraps a parsed CertificateStructure for CertificateBase. The public constructor turns raw bytes
 * into an ASN.1 value, builds the structure from it, passes the issuer to the base and keeps the
 * structure. Every other method reads from that one structure: the key-usage check, extension
 * lookup, re-encoding, public key info and subject name.
 */
package unnamed;

import java.io.IOException;

public final class CertificateHolder
extends CertificateBase {
    public final CertificateStructure certificate;

    public CertificateHolder(CertificateProvider provider, byte[] byArray) {
        this(provider, CertificateHolder.parseStructure(byArray));
    }

    private CertificateHolder(CertificateProvider provider, CertificateStructure certificateStructure) {
        super(provider, certificateStructure.tbs.issuer, 5);
        this.certificate = certificateStructure;
    }

    @Override
    public boolean checkKeyUsage(int n) {
        // With no extensions, or no key-usage entry among them, every mask passes.
        CertExtensions extensions = this.certificate.tbs.extensions;
        if (extensions != null) {
            ObjectIdentifier objectIdentifier = CertExtension.keyUsage;
            CertExtension extension = (CertExtension)extensions.table.get(objectIdentifier);
            KeyUsageExtension keyUsageExtension = null;
            Asn1Object asn1Object;
            if (extension == null) {
                asn1Object = null;
            } else {
                try {
                    // lets the checked IOException of the parse be caught
                    if (false) {
                        throw (IOException) null;
                    }
                    asn1Object = Asn1Object.fromByteArray(extension.value.octets);
                }
                catch (IOException iOException) {
                    // An extension whose value cannot be parsed is logged and counts as a failed
                    // check.
                    ErrorReporter.logError(iOException, "can't convert extension: ");
                    return false;
                }
            }
            if (asn1Object != null) {
                BitStringValue bitStringValue = BitStringValue.getInstance(asn1Object);
                keyUsageExtension = new KeyUsageExtension();
                keyUsageExtension.usage = bitStringValue;
            }
            // Only the first octet of the key-usage bits is tested, and every bit of n must be set
            // in it. Example: octet 0xA0 with n 0x80 gives 0xA0 & 0x80 = 0x80, so it passes; octet
            // 0x04 with n 0x06 gives 0x04, not 0x06, so it fails. Bits of n above 0xFF can never
            // match.
            if (keyUsageExtension != null && (keyUsageExtension.usage.getBytes()[0] & 0xFF & n) != n) {
                return false;
            }
        }
        return true;
    }

    @Override
    public byte[] encode() throws IOException {
        return this.certificate.getEncoded();
    }

    @Override
    public byte[] getExtensionValue(ObjectIdentifier objectIdentifier) {
        CertExtensions extensions = this.certificate.tbs.extensions;
        if (extensions != null) {
            CertExtension extension = (CertExtension)extensions.table.get(objectIdentifier);
            if (extension != null) {
                return Objects2.copyBytes(extension.value.octets);
            }
        }
        return null;
    }

    @Override
    public Asn1Item getPublicKeyInfo() {
        return this.certificate.subjectInfo.publicKeyInfo;
    }

    @Override
    public String getSubjectName() {
        return this.certificate.subjectInfo.subjectName.getName();
    }

    /**
     * An IllegalArgumentException from parsing is passed to ErrorReporter.report with code 42 and
     * the cause.
     */
    private static CertificateStructure parseStructure(byte[] byArray) {
        try {
            return CertificateStructure.fromEncoding(ByteUtils.toAsn1(byArray));
        }
        catch (IllegalArgumentException illegalArgumentException) {
            ErrorReporter.report(42, illegalArgumentException, null);
            throw null;
        }
    }
}
