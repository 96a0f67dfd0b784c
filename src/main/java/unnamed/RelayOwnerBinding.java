package unnamed;

import java.util.Arrays;

public final class RelayOwnerBinding {
    public final String relayId;
    public final String ownerId;
    public final long generation;
    public final byte[] contextId;
    public final byte[] ownerKey;
    public final String fingerprint;
    // Callers also read generation as counter and ownerId as accountKey.
    public final long counter;
    public final String accountKey;
    // The signed owner descriptor (held in ownerKey), under the name the relay membership's owner
    // read hands to the principal lease.
    public final byte[] payload;

    public RelayOwnerBinding(long generation, String relayId, String ownerId, byte[] contextId, byte[] ownerKey) {
        this.relayId = relayId;
        this.ownerId = this.accountKey = ownerId;
        this.generation = this.counter = generation;
        // Both arrays are copied, so later changes by the caller alter neither the binding nor its
        // fingerprint.
        this.contextId = Arrays.copyOf(contextId, contextId.length);
        this.ownerKey = Arrays.copyOf(ownerKey, ownerKey.length);
        this.payload = this.ownerKey;
        byte[] keyDigest = HashUtil.digest("SHA-256", this.ownerKey);
        CborLimits limits = Preconditions.LIMITS;
        // The fingerprint is derived once, from SHA-256 of the copied owner key.
        this.fingerprint = ByteArrays.joinToString(keyDigest, new ByteFormatter(24));
    }

    @Override
    public final String toString() {
        // Prints the generation only. Ids, keys and fingerprint are left out.
        return "RelayOwnerBinding(generation=" + this.generation + ")";
    }
}
