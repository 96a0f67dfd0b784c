/*
 * Builds a DER structure of an integer, a parameter identifier and one or three integers. When the
 * third argument is zero, the fourth must also be zero and a single integer follows
 * SINGLE_PARAM_ID. Otherwise the three values must strictly increase and go into a nested sequence
 * after TRIPLE_PARAM_ID. toAsn1Object wraps the fixed TYPE_ID and that sequence in an outer
 * sequence.
 */
package unnamed;

public final class ChainedKeyStage extends Asn1Encodable implements ParamFlags {
    public ObjectIdentifier seed;
    public Asn1Object root;

    public ChainedKeyStage(int i, int i2, int i3, int i4) {
        seed = ParamFlags.TYPE_ID;
        ObjectList objectList = new ObjectList(3);
        objectList.add(Asn1Ints.valueOf(i));
        Asn1Object keyPool;
        if (i3 != 0) {
            // Requires i2 < i3 < i4: (1, 2, 10) passes, while (2, 2, 10) or (1, 5, 3) fails.
            if (i3 <= i2 || i4 <= i3) {
                ErrorReporter.fail("inconsistent k values");
                throw null;
            }
            objectList.add(ParamFlags.TRIPLE_PARAM_ID);
            ObjectList objectList2 = new ObjectList(3);
            objectList2.add(Asn1Ints.valueOf(i2));
            objectList2.add(Asn1Ints.valueOf(i3));
            objectList2.add(Asn1Ints.valueOf(i4));
            DerSequence derSequence = new DerSequence(objectList2, 0);
            derSequence.cachedLength = -1;
            keyPool = derSequence;
        } else if (i4 != 0) {
            ErrorReporter.fail("inconsistent k values");
            throw null;
        } else {
            objectList.add(ParamFlags.SINGLE_PARAM_ID);
            keyPool = Asn1Ints.valueOf(i2);
        }
        objectList.add(keyPool);
        DerSequence derSequence2 = new DerSequence(objectList, 0);
        derSequence2.cachedLength = -1;
        this.root = derSequence2;
    }

    /**
     * Leaves seed and root null.
     */
    public ChainedKeyStage() {}

    @Override
    public final Asn1Object toAsn1Object() {
        return new DerSequence(this.seed, this.root);
    }
}
