/*
 * Models an ASN.1 algorithm identifier: an object identifier plus optional parameters, read from
 * or written to a one- or two-element sequence. getInstance decodes, and toAsn1Object encodes the
 * same shape as a DER sequence.
 */
package unnamed;

public final class AlgorithmIdentifier extends Asn1Encodable {
    public Asn1Item parameters;
    public final ObjectIdentifier algorithm;

    public AlgorithmIdentifier(Asn1Sequence sequence) {
        // Sizes other than 1 or 2 are rejected, so an empty sequence or one with extra elements
        // never produces an instance.
        if (sequence.size() < 1 || sequence.size() > 2) {
            ThrowHelpers.fail(sequence.size(), "Bad sequence size: ");
            throw null;
        }
        this.algorithm = ObjectIdentifier.fromObject(sequence.elementAt(0));
        if (sequence.size() == 2) {
            this.parameters = sequence.elementAt(1);
        } else {
            this.parameters = null;
        }
    }

    /**
     * Returns an existing instance unchanged, parses anything else as a sequence, and returns null
     * for null input.
     */
    public static AlgorithmIdentifier getInstance(Object obj) {
        if (obj instanceof AlgorithmIdentifier) {
            return (AlgorithmIdentifier) obj;
        }
        if (obj != null) {
            return new AlgorithmIdentifier(Asn1Sequence.fromObject(obj));
        }
        return null;
    }

    @Override
    public Asn1Object toAsn1Object() {
        ObjectList vector = new ObjectList(2);
        vector.add(this.algorithm);
        Asn1Item asnEncodable = this.parameters;
        // Null parameters are left out, giving a one-element sequence.
        if (asnEncodable != null) {
            vector.add(asnEncodable);
        }
        DerSequence sequence = new DerSequence(vector, 0);
        sequence.cachedLength = -1;
        return sequence;
    }

    public AlgorithmIdentifier(ObjectIdentifier algorithm, Asn1Item asnEncodable) {
        this.algorithm = algorithm;
        this.parameters = asnEncodable;
    }

    public AlgorithmIdentifier(ObjectIdentifier algorithm) {
        this.algorithm = algorithm;
        this.parameters = null;
    }
}
