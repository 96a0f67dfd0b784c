package unnamed;

/**
 * A CBOR data item as the codecs build and read it: integers, byte and text strings, arrays,
 * maps and the simple values. The account codecs read list items through the ASN.1 item view, so
 * every CBOR item is one.
 */
public interface CborValue extends Asn1Item {
}
