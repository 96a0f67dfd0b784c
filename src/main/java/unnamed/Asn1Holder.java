package unnamed;

/** One entry of an encoded chain: an OCTET STRING, an attribute sequence or a tagged relay entry. */
public final class Asn1Holder extends Asn1Encodable {
    public final Asn1Item value;

    public Asn1Holder(Asn1Item value) {
        this.value = value;
    }

    @Override
    public final Asn1Object toAsn1Object() {
        return this.value.toASN1Primitive();
    }
}
