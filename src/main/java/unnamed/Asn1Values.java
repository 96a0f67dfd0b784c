package unnamed;

/**
 * Base of the ASN.1 OCTET STRING forms: the primitive one and the constructed, chunked one. body
 * holds the string's bytes.
 */
public abstract class Asn1Values extends Asn1Primitive {
    public static final byte[] EMPTY = new byte[0];

    public final byte[] body;

    protected Asn1Values(byte[] body) {
        if (body == null) {
            throw new NullPointerException("'string' cannot be null");
        }
        this.body = body;
    }
}
