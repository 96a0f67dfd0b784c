package unnamed;

/** Receive a request capsule sent to this device's offer. */
public final class ReceiveRequestAction extends InviteAction {
    public final byte[] capsule;

    public ReceiveRequestAction(byte[] capsule) {
        this.capsule = java.util.Arrays.copyOf(capsule, capsule.length);
    }
}
