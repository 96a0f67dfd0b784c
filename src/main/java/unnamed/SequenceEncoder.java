/*
 * Builds a DER sequence of version then algorithm; a nonzero extension replaces the bare algorithm
 * with a nested sequence of algorithm, extension and extensionValue.
 */
package unnamed;

// An ASN.1 SEQUENCE structure manager.
public final class SequenceEncoder extends Asn1Encodable {
    @Override
    public final Asn1Object toAsn1Object() {
        ObjectList v = new ObjectList(2);

        v.add(Asn1Ints.valueOf(version));

        // Example: version 1, algorithm 4, extension 0 gives SEQUENCE{1, 4}; extension 2 with
        // value 7 gives SEQUENCE{1, SEQUENCE{4, 2, 7}}.
        if (extension == 0) {
            v.add(Asn1Ints.valueOf(algorithm));
        } else {
            ObjectList vv = new ObjectList(3);

            vv.add(Asn1Ints.valueOf(algorithm));
            vv.add(Asn1Ints.valueOf(extension));
            vv.add(Asn1Ints.valueOf(extensionValue));

            DerSequence inner = new DerSequence(vv, 0);
            inner.cachedLength = -1;
            v.add(inner);
        }

        DerSequence outer = new DerSequence(v, 0);
        outer.cachedLength = -1;
        return outer;
    }

    public int version;
    public int algorithm;
    public int extension;
    public int extensionValue;
}
