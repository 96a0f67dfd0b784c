package unnamed;

/**
 * The typed body that may follow a StatusEnvelope's header: an object identifier naming the body's
 * type and the octet string holding it, encoded as a two-element sequence.
 */
public final class EnvelopeTrailer extends Asn1Encodable {
    public ObjectIdentifier oid;
    public Asn1Values parameters;

    @Override
    public final Asn1Object b() {
        DerSequence result = new DerSequence(this.oid, this.parameters);
        result.cachedLength = -1;
        return result;
    }
}
