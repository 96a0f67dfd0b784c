package unnamed;

/** One gate of a pool: its owning pool, and whether it was released or closed. */
public final class Gate {
    public final Object owner;
    public boolean released;
    public boolean closed;

    public Gate(GatePool owner) {
        this.owner = owner;
    }
}
