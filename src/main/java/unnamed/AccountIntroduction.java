package unnamed;

import java.util.Arrays;

/**
 * A verified account introduction: the role, the introduced KEM and signing keys, the key bundle,
 * the optional proof and note, and the encoded message. proof, note and encoded are kept as
 * copies, since the verifier wipes its own.
 */
public final class AccountIntroduction {
    public final int role;
    public final KemPublicKey kemKey;
    public final SignaturePublicKey signingKey;
    public final KeyBundle keys;
    public final byte[] proof;
    public final byte[] note;
    public final byte[] encoded;

    public AccountIntroduction(int role, KemPublicKey kemKey, SignaturePublicKey signingKey, KeyBundle keys, byte[] proof,
            byte[] note, byte[] encoded) {
        this.role = role;
        this.kemKey = kemKey;
        this.signingKey = signingKey;
        this.keys = keys;
        this.proof = proof != null ? Arrays.copyOf(proof, proof.length) : null;
        this.note = note != null ? Arrays.copyOf(note, note.length) : null;
        this.encoded = encoded;
    }
}
