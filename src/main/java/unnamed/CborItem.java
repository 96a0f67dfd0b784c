package unnamed;

/**
 * A CBOR data item of the integer-keyed protocol maps. Every item is also a {@link CborValue}.
 */
public interface CborItem extends CborValue {
}
