/*
 * Builds the DER sequence of an X.509 TBSCertificate from its fields, or returns a cached sequence
 * when one is set. The fields are added in the order the TBSCertificate structure fixes, and
 * optional parts are added only when present.
 */
package unnamed;

public final class TbsCertificateBuilder extends Asn1Encodable {
    public AlgorithmIdentifier signature;

    public PairSequence2 validity;

    public AttributeSequence subject;
    public Asn1Ints serialNumber;
    public AttributeSequence issuer;

    public KeyUsage subjectUniqueId;

    public KeyUsage issuerUniqueId;

    public Asn1Ints version;

    public PublicKeyInfo subjectPublicKeyInfo;

    public ExtensionList extensions;
    public Asn1Sequence cachedTbs;

    public static void throwIllegalArgument(String str) {
        throw new IllegalArgumentException(str);
    }

    @Override
    public final Asn1Object toAsn1Object() {
        // A cached sequence is reused when the allow_non-der_tbscert property is unset or reads as
        // true, and rebuilt only when the property is set and getBoolean reads it as false.
        if (this.cachedTbs != null) {
            if (SystemSettings.getSetting("org.bouncycastle.x509.allow_non-der_tbscert") == null) {
                return this.cachedTbs;
            }
            if (SystemSettings.getBoolean("org.bouncycastle.x509.allow_non-der_tbscert")) {
                return this.cachedTbs;
            }
        }
        ObjectList objectList = new ObjectList(10);
        // Version 0 (v1) is the DER default and is left out; any other value is wrapped in
        // explicit tag [0].
        if (!this.version.hasValue(0)) {
            objectList.add(new Asn1TaggedObject(true, 0, this.version, 1));
        }
        objectList.add(this.serialNumber);
        objectList.add(this.signature);
        objectList.add(this.issuer);
        objectList.add(this.validity);
        objectList.add(this.subject);
        objectList.add(this.subjectPublicKeyInfo);
        // The optional unique IDs take context tag numbers 1 and 2, and each is added only when
        // non-null.
        if (this.issuerUniqueId != null) {
            objectList.add(new Asn1TaggedObject(2, 128, 1, this.issuerUniqueId, 1));
        }
        if (this.subjectUniqueId != null) {
            objectList.add(new Asn1TaggedObject(2, 128, 2, this.subjectUniqueId, 1));
        }
        if (this.extensions != null) {
            // Extensions, when present, go last under explicit tag [3].
            objectList.add(new Asn1TaggedObject(true, 3, this.extensions, 1));
        }
        DerSequence derSequence = new DerSequence(objectList, 0);
        derSequence.cachedLength = -1;
        return derSequence;
    }
}
