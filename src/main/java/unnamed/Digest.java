package unnamed;

public interface Digest {
    /**
     * Unlike many digest APIs, the offset comes before the output array.
     */
    int doFinal(int offset, byte[] out);

    String algorithmName();

    int digestSize();

    void reset();

    void updateByte(byte input);

    void update(byte[] input, int offset, int length);

    // The names the library-style callers use for the same operations.

    default String getAlgorithmName() {
        return algorithmName();
    }

    default int getDigestSize() {
        return digestSize();
    }

    default void update(byte input) {
        updateByte(input);
    }
}
