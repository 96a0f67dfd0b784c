/*
 * Builds an identity's private key pair from an Ed25519 and an X25519 DER encoding. Each encoding
 * must be 48 bytes and must parse as the expected key type. The public key each one derives must
 * match the matching key in the IdentityRecord. Every failure ends construction, either through
 * RelationProtocol.fail with INVALID_KEY or as an IdentityException. Either way no partly built
 * pair is returned. The fields give the same values under several names, one set for each kind of
 * reader.
 */
package unnamed;

import java.util.Arrays;
import java.util.Set;

public final class IdentityKeyPair {
    public final IdentityRecord identity;
    public final ImmutableBytes ed25519Der;
    public final ImmutableBytes x25519Der;
    public final CipherParams ed25519PrivateKey;
    public final FixedKey32 x25519PrivateKey;
    // The private-identity codec reads the two DER encodings as privateKey and publicKey.
    public final ImmutableBytes privateKey;
    public final ImmutableBytes publicKey;
    // Signers read the Ed25519 DER as secretKey and its parsed key as signingKey.
    public final ImmutableBytes secretKey;
    public final CipherParams signingKey;

    public IdentityKeyPair(IdentityRecord identity, byte[] ed25519Bytes, byte[] x25519Bytes) {
        this.identity = identity;
        this.ed25519Der = new ImmutableBytes(ed25519Bytes);
        this.x25519Der = new ImmutableBytes(x25519Bytes);
        // These fields point at the same ImmutableBytes objects as the DER fields, not at separate
        // copies.
        this.privateKey = this.secretKey = this.ed25519Der;
        this.publicKey = this.x25519Der;
        byte[] ed25519Encoded = this.ed25519Der.bytes;
        VerificationError invalidKey = VerificationError.INVALID_KEY;
        // Both keys are expected as 48-byte PKCS8 DER encodings.
        if (ed25519Encoded.length == 48) {
            byte[] x25519Encoded = this.x25519Der.bytes;
            if (x25519Encoded.length == 48) {
                Set keyTypes = RelationProtocol.registeredKeyTypes;
                CipherParams result;
                try {
                    // An IdentityException raised inside, such as from fail, is rethrown
                    // unchanged. Any other parse error is wrapped into an IdentityException with a
                    // message naming the key type.
                    KeyParam keyParam = FieldElement.parsePrivateKey(ed25519Encoded);
                    // A key that parses but is not of the Ed25519 parameter type is treated the
                    // same as a parse failure.
                    if (keyParam instanceof CipherParams) {
                        result = (CipherParams) keyParam;
                    } else {
                        result = null;
                    }
                    if (result == null) {
                        RelationProtocol.fail(invalidKey, "Expected Ed25519 PKCS8", null);
                        throw null;
                    }
                } catch (IdentityException thw) {
                    throw thw;
                } catch (Exception e) {
                    throw new IdentityException("Invalid Ed25519 PKCS8", e);
                }
                // The signing key is the same object as ed25519PrivateKey.
                this.ed25519PrivateKey = this.signingKey = result;
                FixedKey32 result2;
                try {
                    KeyParam keyParam = FieldElement.parsePrivateKey(x25519Encoded);
                    // The X25519 encoding goes through the same steps, type check and error
                    // wrapping as the Ed25519 one.
                    if (keyParam instanceof FixedKey32) {
                        result2 = (FixedKey32) keyParam;
                    } else {
                        result2 = null;
                    }
                    if (result2 == null) {
                        RelationProtocol.fail(invalidKey, "Expected X25519 PKCS8", null);
                        throw null;
                    }
                } catch (IdentityException thw) {
                    throw thw;
                } catch (Exception e) {
                    throw new IdentityException("Invalid X25519 PKCS8", e);
                }
                this.x25519PrivateKey = result2;
                // The Ed25519 public key's encoding is compared with identity.signingKey, and the
                // X25519 public key bytes with identity.encryptionKey. A mismatch in either one
                // rejects the pair.
                if (!Arrays.equals(this.ed25519PrivateKey.publicKey().encoded(), identity.signingKey.encoded())
                        || !Arrays.equals(Objects2.toBytes(this.x25519PrivateKey.publicKey().keyBytes), Objects2.toBytes(identity.encryptionKey.keyBytes))) {
                    RelationProtocol.fail(invalidKey, "Private/public identity key mismatch", null);
                    throw null;
                }
                return;
            }
        }
        // Reached when either encoding is not 48 bytes. For example, 48 and 47 bytes fail here
        // before any parsing.
        RelationProtocol.fail(invalidKey, "Private key DER length mismatch", null);
        throw null;
    }

}
