package unnamed;

/**
 * Cipher operations on caller-supplied arrays, configured through init.
 */
public interface SessionCipher {
    void init(CipherParameters cipherParameters, boolean forEncryption);

    int processBlock(int i, byte[] data);

    int blockSize(int i);

    void writeBlock(int i, byte[] data);

    int computeMac(int i, int i2, int i3, byte[] data, byte[] out);

    // The AEAD operations, as the packet codec calls them.
    void processAadBytes(int length, byte[] aad);

    int processBytes(int inOff, int length, int outOff, byte[] input, byte[] output);

    int doFinal(int outOff, byte[] output) throws MessageException;

    int getOutputSize(int length);

    // The tunnel's use: the session key, and whether the cipher resumes a session by itself.
    void setKey(byte[] key);

    boolean supportsResume();
}
