package unnamed;

/**
 * The basis of a reciprocal recovery proof: Bob's request id (16 bytes), the relation id and the
 * transcript hash (32 bytes each). A recovered connection record keeps the same three values.
 * Equal bytes make equal bases.
 */
public final class ProofBasis {
    public final ImmutableBytes primary;
    public final ImmutableBytes secondary;
    public final ImmutableBytes tertiary;

    public ProofBasis(byte[] requestId, byte[] relationId, byte[] transcriptHash) {
        this.primary = new ImmutableBytes(requestId);
        this.secondary = new ImmutableBytes(relationId);
        this.tertiary = new ImmutableBytes(transcriptHash);
    }

    /** The "basis" map of a reciprocal proof response. */
    public final CborMap toPayloadMap() {
        return CborBuilders.buildMap(new ValuePair[]{
                new ValuePair("requestIdBob", new CborByteString(primary.getBytes())),
                new ValuePair("relationId", new CborByteString(secondary.getBytes())),
                new ValuePair("transcriptHash", new CborByteString(tertiary.getBytes()))});
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProofBasis && primary.equals(((ProofBasis) other).primary)
                && secondary.equals(((ProofBasis) other).secondary) && tertiary.equals(((ProofBasis) other).tertiary);
    }

    @Override
    public int hashCode() {
        return (primary.hashCode() * 31 + secondary.hashCode()) * 31 + tertiary.hashCode();
    }

    @Override
    public String toString() {
        return "ProofBasis(requestId=" + primary + ", relationId=" + secondary + ", transcriptHash=" + tertiary + ")";
    }
}
