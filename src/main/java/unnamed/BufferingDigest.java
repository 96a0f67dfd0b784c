package unnamed;

/**
 * Digest that does not hash: it keeps every byte fed to it and doFinal writes them back out
 * unchanged, for signers that are handed an already computed hash.
 */
public final class BufferingDigest implements Digest {
    public final ResettableByteStream digest = new ResettableByteStream();

    @Override
    public int doFinal(int offset, byte[] out) {
        int size = digest.size();
        System.arraycopy(digest.toByteArray(), 0, out, offset, size);
        reset();
        return size;
    }

    @Override
    public String algorithmName() {
        return "NULL";
    }

    @Override
    public int digestSize() {
        return digest.size();
    }

    @Override
    public void reset() {
        digest.reset();
    }

    @Override
    public void updateByte(byte input) {
        digest.write(input);
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        digest.write(input, offset, length);
    }
}
