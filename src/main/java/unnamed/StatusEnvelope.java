/*
 * Encodes as a DER sequence holding header, followed by trailer wrapped in an Asn1TaggedObject
 * only when trailer is non-null.
 */
package unnamed;

public final class StatusEnvelope extends Asn1Encodable {
    public StateWrapper header;
    public Asn1Item trailer;

    @Override
    public final Asn1Object b() {
        ObjectList v = new ObjectList(2);
        v.add(header);
        Asn1Item trailer = this.trailer;
        if (trailer != null) {
            v.add(new Asn1TaggedObject(true, 0, trailer, 1));
        }

        DerSequence result = new DerSequence(v, 0);
        result.cachedLength = -1;
        return result;
    }
}
