/*
 * Final ByteSequence subclass that only passes a ByteSource and a byte array to its parent
 * constructor.
 */
package unnamed;

public final class ByteSequenceHolder extends ByteSequence {
    public ByteSequenceHolder(ByteSource byteOutput, byte[] array) {
        super(byteOutput, array);
    }
}
