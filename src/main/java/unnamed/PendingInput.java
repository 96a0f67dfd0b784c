package unnamed;

/** One input waiting to be decoded: its name, kind, storage slot and the checksum it must match. */
public final class PendingInput {
    public final String name;
    public final String kind;
    public final String slot;
    public final String checksum;

    public PendingInput(String name, String kind, String slot, String checksum) {
        this.name = name;
        this.kind = kind;
        this.slot = slot;
        this.checksum = checksum;
    }
}
