package unnamed;

/** One X.509 extension: its OID, the critical flag and the DER value in an OCTET STRING. */
public final class CertExtension extends Asn1Encodable {
    public static final ObjectIdentifier keyUsage = new ObjectIdentifier("2.5.29.15");

    public ObjectIdentifier oid;
    public boolean critical;
    public Asn1OctetString value;

    @Override
    public final Asn1Object toAsn1Object() {
        ObjectList vector = new ObjectList(3);
        vector.add(this.oid);
        // DER leaves out a FALSE critical flag, its default.
        if (this.critical) {
            vector.add(Asn1Boolean.TRUE);
        }
        vector.add(this.value);
        return new DerSequence(vector, 0);
    }
}
