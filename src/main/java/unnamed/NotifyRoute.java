package unnamed;

/**
 * One NOTIFY route registered on a lane. It owns its receive and signal handles; close releases
 * both. Its handle carries the fingerprints; the name is the receive key's fingerprint.
 */
public final class NotifyRoute implements AutoCloseable {
    public final RelayNotifyReceive receive;
    public final RelayNotifySignal signal;
    public final boolean migrated;
    public final Lane group;
    public final PeerInfo notifyHandle;
    public final String name;

    public NotifyRoute(RelayNotifyReceive receive, RelayNotifySignal signal, boolean migrated, Lane group) {
        this.receive = receive;
        this.signal = signal;
        this.migrated = migrated;
        this.group = group;
        this.notifyHandle = new PeerInfo(receive, signal);
        this.name = notifyHandle.keyFingerprint;
    }

    @Override
    public void close() {
        receive.close();
        signal.close();
    }
}
