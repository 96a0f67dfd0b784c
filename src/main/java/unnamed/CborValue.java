package unnamed;

/**
 * A CBOR data item as the codecs build and read it: integers, byte and text strings, arrays,
 * maps and the simple values.
 */
public interface CborValue {
}
