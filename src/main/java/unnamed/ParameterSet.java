/*
 * Encodes a signature parameter set (hash algorithm, mask generation algorithm, salt length,
 * trailer field) as a DER sequence that omits every default. The defaults are static constants:
 * the default mask generator takes the default hash algorithm as its parameters, and the salt
 * length defaults to 20.
 */
package unnamed;

public final class ParameterSet extends Asn1Encodable {
    public static final AlgorithmIdentifier DEFAULT_HASH_ALGORITHM = new AlgorithmIdentifier(HashAlgorithms.DEFAULT_OID, AsnNull.INSTANCE);
    public static final AlgorithmIdentifier DEFAULT_MASK_GEN_ALGORITHM = new AlgorithmIdentifier(MaskGenAlgorithms.DEFAULT_OID, DEFAULT_HASH_ALGORITHM);
    public static final Asn1Ints DEFAULT_SALT_LENGTH = Asn1Ints.of(20);
    public static final Asn1Ints DEFAULT_TRAILER_FIELD = Asn1Ints.DEFAULT_TRAILER;
    public AlgorithmIdentifier hashAlgorithm;
    public AlgorithmIdentifier maskGenAlgorithm;
    public Asn1Ints saltLength;
    public Asn1Ints trailerField;

    // Only fields that differ from their defaults are encoded.
    @Override
    public Asn1Object toAsn1Object() {
        // All four fields are dereferenced, so an instance built with the no-argument constructor
        // needs them set first. Example: salt length 32 with the rest at their defaults yields a
        // one-element sequence holding tag 2.
        ObjectList vector = new ObjectList(4);
        if (!this.hashAlgorithm.equals(DEFAULT_HASH_ALGORITHM)) {
            // Tags 0 to 3 identify each element, because omitted defaults make positions
            // unreliable.
            vector.add(new Asn1TaggedObject(true, 0, this.hashAlgorithm, 1));
        }
        if (!this.maskGenAlgorithm.equals(DEFAULT_MASK_GEN_ALGORITHM)) {
            vector.add(new Asn1TaggedObject(true, 1, this.maskGenAlgorithm, 1));
        }
        if (!this.saltLength.valueEquals(DEFAULT_SALT_LENGTH)) {
            vector.add(new Asn1TaggedObject(true, 2, this.saltLength, 1));
        }
        if (!this.trailerField.valueEquals(DEFAULT_TRAILER_FIELD)) {
            vector.add(new Asn1TaggedObject(true, 3, this.trailerField, 1));
        }
        DerSequence sequence = new DerSequence(vector, 0);
        sequence.cachedLength = -1;
        return sequence;
    }

    public ParameterSet(AlgorithmIdentifier hashAlgorithm, AlgorithmIdentifier maskGenAlgorithm, Asn1Ints saltLength, Asn1Ints trailerField) {
        this.hashAlgorithm = hashAlgorithm;
        this.maskGenAlgorithm = maskGenAlgorithm;
        this.saltLength = saltLength;
        this.trailerField = trailerField;
    }

    public ParameterSet() {
    }
}
