/*
 * Holds the parties, key material and position of one note context. The constructor parses both
 * account descriptors and device-epoch certificates, takes each side's public keys from its
 * certificate's signer, copies the secret and then validates everything. toBytes and
 * toPartialBytes serialize the context as digests followed by a fixed header; the full form also
 * includes the remote side and the secret.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public final class NoteContext {
    public final long epoch;
    public final String contextId;
    public final RecoveryDeviceEpochCertificate localChain;
    public final RecoveryAccountDescriptor localKey;
    public final IdentityRecord localPublic;
    public final RecoveryDeviceEpochCertificate remoteChain;
    public final RecoveryAccountDescriptor remoteKey;
    public final IdentityRecord remotePublic;
    /**
     * A copy of the constructor's bytes, so later changes to the caller's array do not reach it.
     * It is required to be 32 bytes long.
     */
    public final byte[] secret;
    public final int slot;
    /**
     * What every recipient of one shared note has in common, under the names the sharing client
     * compares: the context id, its epoch and the sender's account key.
     */
    public final String address;
    public final long version;
    public final ImmutableBytes scope;
    // The note's author is the local identity and its recipient the remote one.
    public final IdentityRecord author;
    public final IdentityRecord recipient;

    public NoteContext(byte[] localKeyBytes, byte[] localChainBytes, byte[] remoteKeyBytes, byte[] remoteChainBytes, String contextId, long epoch, int slot, byte[] secretBytes) {
        this.contextId = contextId;
        this.epoch = epoch;
        this.slot = slot;
        RecoveryAccountDescriptor localDescriptor = IdentityRecoveryCodec.parseAccountDescriptor(localKeyBytes);
        this.localKey = localDescriptor;
        RecoveryAccountDescriptor remoteDescriptor = IdentityRecoveryCodec.parseAccountDescriptor(remoteKeyBytes);
        this.remoteKey = remoteDescriptor;
        // Each certificate is parsed against its own side's descriptor, so both descriptors must
        // be parsed first.
        RecoveryDeviceEpochCertificate localCertificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(localChainBytes, localDescriptor);
        this.localChain = localCertificate;
        RecoveryDeviceEpochCertificate remoteCertificate = IdentityRecoveryCodec.parseDeviceEpochCertificate(remoteChainBytes, remoteDescriptor);
        this.remoteChain = remoteCertificate;
        this.localPublic = localCertificate.signerKey.keys;
        this.remotePublic = remoteCertificate.signerKey.keys;
        this.address = contextId;
        this.version = epoch;
        this.scope = localDescriptor.keyOne;
        this.author = this.localPublic;
        this.recipient = this.remotePublic;
        this.secret = Arrays.copyOf(secretBytes, secretBytes.length);
        // contextId must be a canonical UUID string. The round trip rejects forms such as
        // upper-case hex, and a malformed string makes UUID.fromString throw before Checks.require
        // is reached.
        boolean valid = Objects2.areEqual(UUID.fromString(contextId).toString(), contextId);
        if (valid) {
            // The checks run in order and stop at the first failure. Epoch must be in 1 to 2^32 -
            // 1 and slot in 1 to 65535, so each fits the header field toBytes writes for it.
            valid = 1 <= epoch && epoch < 4294967296L;
            if (valid) {
                valid = 1 <= slot && slot < 65536;
                if (valid) {
                    valid = this.secret.length == 32;
                    if (valid) {
                        // The two sides must have different keyOne values.
                        valid = !localDescriptor.keyOne.equals(remoteDescriptor.keyOne);
                    }
                }
            }
        }
        Checks.require(valid);
    }

    public final byte[] toBytes() {
        byte[] keyDigest = this.localKey.digest();
        RecoveryDeviceEpochCertificate localCertificate = this.localChain;
        byte[] combined = ByteArrays.concat(keyDigest, localCertificate.getDigest());
        RecoveryAccountDescriptor remoteDescriptor = this.remoteKey;
        byte[] withRemoteKey = ByteArrays.concat(combined, remoteDescriptor.digest());
        RecoveryDeviceEpochCertificate remoteCertificate = this.remoteChain;
        byte[] withRemoteChain = ByteArrays.concat(withRemoteKey, remoteCertificate.getDigest());
        // The 26-byte header holds the context UUID as two big-endian longs, then the epoch as a
        // long and the slot as a short. The short cast keeps the slot's 16 bits; for example,
        // 40000 is written as 0x9C40.
        ByteBuffer buffer = ByteBuffer.allocate(26);
        String id = this.contextId;
        byte[] header = buffer.putLong(UUID.fromString(id).getMostSignificantBits()).putLong(UUID.fromString(id).getLeastSignificantBits()).putLong(this.epoch).putShort((short) this.slot).array();
        header.getClass();
        // Full layout: local key digest, local certificate digest, remote key digest, remote
        // certificate digest, header, then the secret.
        return ByteArrays.concat(ByteArrays.concat(withRemoteChain, header), this.secret);
    }

    /** The context's encoding as a note's signature and seal bind it. */
    public final byte[] contextBytes() {
        return toBytes();
    }

    /**
     * Uses the same header as toBytes, preceded only by the local digests, with no remote parts
     * and no secret.
     */
    public final byte[] toPartialBytes() {
        byte[] combined = ByteArrays.concat(this.localKey.digest(), this.localChain.getDigest());
        ByteBuffer buffer = ByteBuffer.allocate(26);
        String id = this.contextId;
        byte[] header = buffer.putLong(UUID.fromString(id).getMostSignificantBits()).putLong(UUID.fromString(id).getLeastSignificantBits()).putLong(this.epoch).putShort((short) this.slot).array();
        header.getClass();
        return ByteArrays.concat(combined, header);
    }

    @Override
    public final String toString() {
        // The output is constant, so logging a context prints neither the secret nor the keys.
        return "NoteContext(REDACTED)";
    }
}
