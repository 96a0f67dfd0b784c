package unnamed;

import java.util.HexFormat;

/**
 * One NOTIFY route registered on a lane. It owns its receive and signal handles; close releases
 * both. The name is the hex of the key derived from the receive handle.
 */
public final class NotifyRoute implements AutoCloseable {
    public final RelayNotifyReceive receive;
    public final RelayNotifySignal signal;
    public final boolean migrated;
    public final Lane group;
    public final String name;

    public NotifyRoute(RelayNotifyReceive receive, RelayNotifySignal signal, boolean migrated, Lane group) {
        this.receive = receive;
        this.signal = signal;
        this.migrated = migrated;
        this.group = group;
        this.name = HexFormat.of().formatHex(receive.derive());
    }

    @Override
    public void close() {
        receive.close();
        signal.close();
    }
}
