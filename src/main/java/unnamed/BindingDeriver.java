package unnamed;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the binding of a secure session between two table members. It fixes the relation (its
 * id hash), the protocol version, the hash of both members' descriptors and certificates, and the
 * label of the channel; derive then adds both identities, lower peer first, so the two sides get
 * the same 32 bytes.
 */
public final class BindingDeriver {
    private final byte[] relationHash;
    private final long version;
    private final byte[] transcriptHash;
    private final byte[] labelHash;

    public BindingDeriver(byte[] relationHash, long version, byte[] transcriptHash, byte[] labelHash) {
        this.relationHash = relationHash.clone();
        this.version = version;
        this.transcriptHash = transcriptHash.clone();
        this.labelHash = labelHash.clone();
    }

    /** SHA-256 over the label, relation, version, transcript and both identities' digests. */
    public final byte[] derive(IdentityRecord first, IdentityRecord second) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(this.labelHash);
            digest.update(this.relationHash);
            digest.update(ByteBuffer.allocate(8).putLong(this.version).array());
            digest.update(this.transcriptHash);
            digest.update(RelationProtocol.sha256Of(first.encode()));
            digest.update(RelationProtocol.sha256Of(second.encode()));
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
