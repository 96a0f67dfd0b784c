package unnamed;

/**
 * One journal slot as framed on disk: its generation, slot index (role), state, the journal's
 * context id, and the state bytes (empty for an EMPTY slot).
 */
public final class SlotFrame {
    public final long generation;
    public final int role;
    public final SlotState4 state;
    public final byte[] contextId;
    public final byte[] payload;

    public SlotFrame(long generation, int role, SlotState4 state, byte[] contextId, byte[] payload) {
        state.getClass();
        contextId.getClass();
        payload.getClass();
        this.generation = generation;
        this.role = role;
        this.state = state;
        this.contextId = contextId;
        this.payload = payload;
    }
}
