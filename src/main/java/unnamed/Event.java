package unnamed;

import org.bouncycastle.tls.Certificate;
import org.bouncycastle.tls.CertificateEntry;

/** A TLS Certificate message: its certificate type, request context and entries. */
public class Event extends Certificate {
    public final short type;
    public final CertificateEntry[] entries;

    public Event(short certificateType, byte[] requestContext, CertificateEntry[] entries) {
        super(certificateType, requestContext, entries);
        this.type = certificateType;
        this.entries = entries;
    }

    /** The peer's certificate message as the library parsed it. */
    public static Event of(Certificate certificate) {
        return new Event(certificate.getCertificateType(), certificate.getCertificateRequestContext(), certificate.getCertificateEntryList());
    }

    /** The encoding of the certificate at [index] (for a raw public key, its SubjectPublicKeyInfo). */
    public final ByteBlock entry(int index) {
        try {
            return new ByteBlock(this.entries[index].getCertificate().getEncoded());
        } catch (java.io.IOException e) {
            throw new ProtocolException("Unreadable peer certificate", e);
        }
    }

    /** The certificate at index, parsed, as a key exchange verifies the server's signature with it. */
    public final CertificateBase getCertificate(int index) {
        return new CertificateHolder(null, entry(index).bytes);
    }

    /** The certificate at index, to check the role a key exchange uses it in. */
    public final CertificateRole part(int index) {
        return new CertificateRole(getCertificateAt(index));
    }

    public final CertificateRole getChannel(int index) {
        return part(index);
    }

    public final CertificateRole get(int index) {
        return part(index);
    }
}
