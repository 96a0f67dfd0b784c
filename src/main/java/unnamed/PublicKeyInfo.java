package unnamed;

/**
 * X.509 SubjectPublicKeyInfo: SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT STRING }.
 */
public final class PublicKeyInfo extends Asn1Encodable {
    public final AlgorithmIdentifier algorithm;
    public final BitStringValue keyData;

    /** From a two-element sequence; any other size fails. */
    public PublicKeyInfo(Asn1Sequence sequence) {
        if (sequence.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + sequence.size());
        }
        this.algorithm = AlgorithmIdentifier.getInstance(sequence.getObjectAt(0));
        this.keyData = BitStringValue.getInstance(sequence.getObjectAt(1));
    }

    public static PublicKeyInfo fromObject(Object value) {
        if (value == null || value instanceof PublicKeyInfo) {
            return (PublicKeyInfo) value;
        }
        return new PublicKeyInfo(Asn1Sequence.getInstance(value));
    }

    @Override
    public final Asn1Object toAsn1Object() {
        return new DerSequence(this.algorithm, this.keyData);
    }
}
