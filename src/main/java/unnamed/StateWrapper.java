/*
 * Holds an ASN.1 object in a public field and returns it as its state.
 */
package unnamed;

public final class StateWrapper extends Asn1Encodable {
    public Asn1Object state;

    @Override // unnamed.Asn1Encodable
    public final Asn1Object getState() {
        return this.state;
    }
}
