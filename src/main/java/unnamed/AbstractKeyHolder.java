package unnamed;

/**
 * An ASN.1 object that is held as an octet string: its primitive form is the string that
 * contents() returns.
 */
public abstract class AbstractKeyHolder extends Asn1Encodable {
    public abstract Asn1Values contents();

    @Override
    public Asn1Object toAsn1Primitive() {
        return contents();
    }
}
