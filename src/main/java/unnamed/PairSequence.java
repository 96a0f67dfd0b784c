/*
 * ASN.1 sequence of two Asn1Ints elements, built from an existing instance or any input
 * Asn1Sequence.getInstance accepts, and re-encoded as a DER sequence.
 */
package unnamed;

import java.util.Enumeration;

public final class PairSequence extends Asn1Encodable {
    public Asn1Ints first;
    public Asn1Ints second;

    public static PairSequence getInstance(Object source) {
        PairSequence obj;
        if (source instanceof PairSequence) {
            obj = (PairSequence) source;
        } else if (source != null) {
            Asn1Sequence sequence = Asn1Sequence.getInstance(source);
            PairSequence pair = new PairSequence();
            Enumeration elements = sequence.elements();
            // Takes the first two elements in order; further elements are ignored, and an element
            // of another type fails the cast.
            pair.first = (Asn1Ints) elements.nextElement();
            pair.second = (Asn1Ints) elements.nextElement();
            obj = pair;
        } else {
            // A null source yields null rather than an error.
            obj = null;
        }

        return obj;
    }

    @Override
    public final Asn1Object toAsn1Primitive() {
        return new DerSequence(this.first, this.second);
    }
}
