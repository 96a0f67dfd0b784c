package unnamed;

/**
 * A message digest: update with the message, then doFinal writes the f() bytes of the hash.
 */
public interface IncrementalDigest {
    String getAlgorithmName();

    /** The digest size in bytes. */
    int f();

    void update(byte in);

    void update(byte[] in, int offset, int length);

    int doFinal(byte[] out, int offset);

    void reset();
}
