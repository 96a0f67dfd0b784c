package unnamed;

/**
 * A CBOR map entry while the map is written: the encoded key bytes, by which entries are ordered,
 * and the value still to be written.
 */
public final class EncodedEntry {
    public final byte[] bytes;
    public final CborValue value;

    public EncodedEntry(byte[] bytes, CborValue value) {
        this.bytes = bytes;
        this.value = value;
    }
}
