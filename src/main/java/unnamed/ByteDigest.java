/*
 * Declares a block-based byte digest that takes input as offset/length slices, returns its result
 * from digest and can be reset.
 */
package unnamed;

public interface ByteDigest {
    int getBlockLength();

    void absorb(byte[] data, int offset, int length);

    byte[] digest();

    int getDigestLength();

    void reset();

    void update(byte[] data, int offset, int length);
}
