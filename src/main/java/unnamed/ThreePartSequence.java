/*
 * Converts a sequence object to a holder of two required Asn1Ints elements and an optional third,
 * and back again. fromObject reads the elements in order, and toPrimitive rebuilds a DER sequence
 * that includes the third only when present.
 */
package unnamed;

import java.util.Enumeration;

// Sequence of two required elements and an optional third one.
public final class ThreePartSequence extends Asn1Encodable {
    public Asn1Ints first, second;
    public Asn1Ints third;

    public static ThreePartSequence
        fromObject(Object raw) {
        // An existing instance is returned as is and null maps to null, so only other inputs are
        // parsed.
        if (raw instanceof ThreePartSequence)
                        return (ThreePartSequence)raw;
        else {
            if (raw != null) {
                Asn1Sequence seq = Asn1Sequence.getInstance(raw);
                ThreePartSequence decoded = new ThreePartSequence();
                Enumeration elements = seq.getObjects();
                decoded.first = Asn1Ints.fromAsn1(elements.nextElement());
                decoded.second = Asn1Ints.fromAsn1(elements.nextElement());
                // Elements after the third are never read.
                if (elements.hasMoreElements())
                        decoded.third
                            = Asn1Ints.fromAsn1(elements.nextElement());
                else
                        decoded.third = null;
                return decoded;
            } else
                return null;
        }
    }

    @Override
    public final Asn1Object toPrimitive() {
        ObjectList v = new ObjectList(3);
        v.add(first);
        v.add(second);
        Asn1Ints third = this.third;
        // The third is written only when set and convertible to a non-null object, so a
        // two-element input round-trips as two elements.
        if ((third == null ? null : third.toAsn1Object()) != null) {
            v.add(third);
        }

        DerSequence sequence = new DerSequence(v, 0);
        sequence.cachedLength = -1;
        return sequence;
    }
}
