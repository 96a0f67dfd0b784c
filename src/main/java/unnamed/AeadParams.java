package unnamed;

/** The parameters of an AEAD cipher: key, nonce, tag size in bits and any initial associated text. */
public final class AeadParams implements CipherParameters {
    public ByteArraySlice key;
    public byte[] nonce;
    public int macSize;
    public byte[] associatedText;
}
