package unnamed;

/** Import messages received on the wire. */
public final class ImportMessagesAction extends InviteAction {
    public final byte[] wire;

    public ImportMessagesAction(byte[] wire) {
        this.wire = java.util.Arrays.copyOf(wire, wire.length);
    }
}
