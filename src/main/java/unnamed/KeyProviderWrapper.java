/*
 * An ASN.1 encodable whose object form is the wrapped sequence, returned as it is on every call.
 */
package unnamed;

public final class KeyProviderWrapper extends Asn1Encodable {
    public final Asn1Sequence delegate;

    @Override
    public final Asn1Object toAsn1Object() {
        return this.delegate;
    }

    public KeyProviderWrapper(Asn1Sequence asn1Sequence) {
       this.delegate = asn1Sequence;
    }
}
