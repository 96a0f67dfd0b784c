/*
 * Builds a relation identity from a version, a person id and two DER public keys, and rejects any
 * input that does not bind together. The constructor accepts only version 0 and 44-byte keys, and
 * decodes the signing key as Ed25519 and the encryption key as X25519 through shared caches in
 * RelationProtocol. It also requires the person id to equal the string form of the SHA-256 digest
 * of the signing key's DER bytes. Several fields alias the same three values under other names for
 * roster, key-reuse and device checks. encode writes the four source values as a CBOR map, and
 * equals and hashCode use those same four.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class IdentityRecord {
    public final int version;
    public final HexDigest personId;
    public final ByteBlock signingPublicKey;
    public final ByteBlock encryptionPublicKey;
    public final PublicKeyParams signingKey;
    public final HpkeKey encryptionKey;
    /**
     * Set last in the constructor, so only records that passed every check hold it; getPersonId,
     * identityDigest and signingKeyDigest all read it.
     */
    public final SafeLazy personIdHolder;
    /** The person id, as the table roster checks read it. */
    public final HexDigest person;
    /** The two public keys again, as the key-reuse checks compare them. */
    public final ByteBlock primaryId;
    public final ByteBlock secondaryId;
    // Read as a device: its stable id hash is the person id, and the two handles it is known by
    // are its signing and its encryption public key.
    public final HexDigest stableIdHash;
    public final ByteBlock primaryHandle;
    public final ByteBlock secondaryHandle;

    public IdentityRecord(int version, HexDigest personId, byte[] signingPublicKeyDer, byte[] encryptionPublicKeyDer) {
        this.version = version;
        this.personId = personId;
        // The aliases share the very same objects as personId and the two key blocks.
        this.person = this.stableIdHash = personId;
        this.signingPublicKey = this.primaryHandle = this.primaryId = new ByteBlock(signingPublicKeyDer);
        this.encryptionPublicKey = this.secondaryHandle = this.secondaryId = new ByteBlock(encryptionPublicKeyDer);
        if (version != 0) {
            RelationProtocol.fail(VerificationError.INVALID_VALUE, "Unsupported relation identity version", null);
            throw null;
        }
        byte[] bytes = this.signingPublicKey.bytes;
        // 44 bytes is the DER SubjectPublicKeyInfo length of a 32-byte Ed25519 or X25519 key, a
        // 12-byte prefix plus the key; a key of any other length falls through to the
        // length-mismatch failure at the end.
        if (bytes.length == 44) {
            byte[] bytes2 = this.encryptionPublicKey.bytes;
            if (bytes2.length == 44) {
                Set set = RelationProtocol.identityFields;
                ByteBlock byteBlock = new ByteBlock(bytes);
                ConcurrentHashMap concurrentHashMap = RelationProtocol.ed25519KeyCache;
                PublicKeyParams publicKeyParams = (PublicKeyParams) concurrentHashMap.get(byteBlock);
                // On a cache miss the key bytes are decoded, and the result must be a
                // PublicKeyParams; a decode that yields another key type is treated as a wrong
                // key.
                if (publicKeyParams == null) {
                    try {
                        FlagOption candidate = PublicKeyAlgorithms.fromPublicKeyData(bytes);
                        if (candidate instanceof PublicKeyParams) {
                            publicKeyParams = (PublicKeyParams) candidate;
                        } else {
                            publicKeyParams = null;
                        }
                        if (publicKeyParams == null) {
                            RelationProtocol.fail(VerificationError.INVALID_KEY, "Expected Ed25519 SPKI", null);
                            throw null;
                        }
                    } catch (ProtocolException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new ProtocolException("Invalid Ed25519 SPKI", e);
                    }
                    // The decoded-key cache is bounded to 256 entries.
                    if (concurrentHashMap.size() < 256) {
                        // Past 256 entries, new keys are decoded on every construction but not
                        // stored; putIfAbsent keeps whichever value another thread stored first.
                        concurrentHashMap.putIfAbsent(byteBlock, publicKeyParams);
                    }
                }
                this.signingKey = publicKeyParams;
                ByteBlock byteBlock2 = new ByteBlock(bytes2);
                ConcurrentHashMap concurrentHashMap2 = RelationProtocol.x25519KeyCache;
                HpkeKey hpkeKey = (HpkeKey) concurrentHashMap2.get(byteBlock2);
                if (hpkeKey == null) {
                    try {
                        // Same decode and cache path as the signing key, here requiring an HpkeKey
                        // from the X25519 cache.
                        FlagOption candidate = PublicKeyAlgorithms.fromPublicKeyData(bytes2);
                        if (candidate instanceof HpkeKey) {
                            hpkeKey = (HpkeKey) candidate;
                        } else {
                            hpkeKey = null;
                        }
                        if (hpkeKey == null) {
                            RelationProtocol.fail(VerificationError.INVALID_KEY, "Expected X25519 SPKI", null);
                            throw null;
                        }
                    } catch (ProtocolException e2) {
                        throw e2;
                    } catch (Exception e3) {
                        throw new ProtocolException("Invalid X25519 SPKI", e3);
                    }
                    if (concurrentHashMap2.size() < 256) {
                        concurrentHashMap2.putIfAbsent(byteBlock2, hpkeKey);
                    }
                }
                this.encryptionKey = hpkeKey;
                // The digest covers the full 44-byte DER encoding, not the bare 32-byte key, so
                // the person id binds the encoding too.
                byte[] digests = HashUtil.digest2("SHA-256", bytes);
                if (digests.length != 32) {
                    RelationProtocol.fail(VerificationError.INVALID_DIGEST, "Expected a 32-byte digest", null);
                    throw null;
                }
                // Compared as HexDigest values built from the digest's string form; a mismatch
                // means personId does not belong to this signing key.
                if (!personId.equals(new HexDigest(ByteArrays.joinToString(digests, new SwitchFunction(11))))) {
                    RelationProtocol.fail(VerificationError.IDENTITY_BINDING_MISMATCH, "personId is not SHA-256 of the canonical Ed25519 SPKI", null);
                    throw null;
                }
                this.personIdHolder = new SafeLazy(new ClockCallback(24, this));
                return;
            }
        }
        // Reached only when one of the two keys is not 44 bytes long; every other failure throws
        // earlier.
        RelationProtocol.fail(VerificationError.INVALID_KEY, "Public key DER length mismatch", null);
        throw null;
    }

    /** The person id as the codecs read it: the digest of the signing key. */
    public final HexDigest getPersonId() {
        return identityDigest();
    }

    /**
     * Reads personIdHolder; getPersonId and signingKeyDigest delegate here, so all three give one
     * value.
     */
    public final HexDigest identityDigest() {
        return (HexDigest) this.personIdHolder.getValue();
    }

    /** The digest a revocation list names this identity by, the same as identityDigest. */
    public final HexDigest signingKeyDigest() {
        return identityDigest();
    }

    /** The identity as a CBOR value, the same map encode gives. */
    public final CborMap toCborValue() {
        return encode();
    }

    /**
     * Writes only version, personId and both keys, the keys as base64url text; the aliased and
     * decoded fields are not encoded.
     */
    public final CborMap encode() {
        return RelationProtocol.fromPairs(new ValuePair("version", new CborInteger(this.version)), new ValuePair("personId", new CborText(this.personId.value)), new ValuePair("signingPublicKey", new CborText(RelationProtocol.toBase64Url(this.signingPublicKey.bytes))), new ValuePair("encryptionPublicKey", new CborText(RelationProtocol.toBase64Url(this.encryptionPublicKey.bytes))));
    }

    /**
     * Compares the four encoded values; the aliases and decoded keys come from them and are not
     * compared separately.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof IdentityRecord) {
            IdentityRecord other = (IdentityRecord) obj;
            if (this.version == other.version && this.personId.equals(other.personId) && Objects2.areEqual(this.signingPublicKey, other.signingPublicKey) && Objects2.areEqual(this.encryptionPublicKey, other.encryptionPublicKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes a list of the same four values equals compares.
     */
    public final int hashCode() {
        Object[] objArr = new Object[4];
        objArr[0] = Integer.valueOf(this.version);
        ByteBlock byteBlock = this.signingPublicKey;
        ByteBlock byteBlock2 = this.encryptionPublicKey;
        objArr[1] = this.personId;
        objArr[2] = byteBlock;
        objArr[3] = byteBlock2;
        return ListUtils.listOf(objArr).hashCode();
    }
}
