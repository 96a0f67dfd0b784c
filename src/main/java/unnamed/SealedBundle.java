package unnamed;

/** A meeting bundle as it travels: the AES-GCM nonce and the ciphertext. */
public final class SealedBundle {
    public final byte[] nonce;
    public final byte[] ciphertext;

    public SealedBundle(byte[] nonce, byte[] ciphertext) {
        this.nonce = nonce.clone();
        this.ciphertext = ciphertext.clone();
    }
}
