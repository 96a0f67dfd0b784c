package unnamed;

/**
 * The journal's marker: which slot (role) at which generation and state is published, for which
 * context id, and the digest of that slot's frame.
 */
public final class MarkerRecord {
    public final long generation;
    public final int role;
    public final SlotState4 state;
    public final byte[] contextId;
    public final byte[] digest;

    public MarkerRecord(long generation, int role, SlotState4 state, byte[] contextId, byte[] digest) {
        state.getClass();
        contextId.getClass();
        digest.getClass();
        this.generation = generation;
        this.role = role;
        this.state = state;
        this.contextId = contextId;
        this.digest = digest;
    }
}
