package unnamed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One side of an in-person relay exchange: this device's keys and route identity, the account
 * and relay it runs for, its role (0 or 1), the store that remembers seen envelopes, the route
 * events and the sessions opened with introduced peers. The opener turns an introduced peer and
 * its remote account into a SessionLink over a peer connection.
 */
public final class RelayExchange {
    public final RelayRuntime runtime;
    public final LocalKeyPair localKeys;
    public final PeerIdentity localIdentity;
    public final RelayAccount account;
    public final RelayConfig config;
    public final RouteEvents routes;
    public final int role;
    public final Store store;
    public final LaneRunner executor = new LaneRunner();
    public final List introducedPeers = new CopyOnWriteArrayList();
    public final Map sessions = new ConcurrentHashMap();
    private final BinaryOperation opener;

    public RelayExchange(RelayRuntime runtime, LocalKeyPair localKeys, PeerIdentity localIdentity, RelayAccount account,
            RelayConfig config, RouteEvents routes, int role, Store store, BinaryOperation opener) {
        this.runtime = runtime;
        this.localKeys = localKeys;
        this.localIdentity = localIdentity;
        this.account = account;
        this.config = config;
        this.routes = routes;
        this.role = role;
        this.store = store;
        this.opener = opener;
    }

    /** The remote side's route identity, once the remote account is known. */
    public final PeerIdentity channel(RemoteAccount remote) {
        return remote != null ? remote.route : null;
    }

    /** Opens a session with the introduced peer; the handle's value is the SessionLink. */
    public final Handle openSession(IntroducedPeer peer, RemoteAccount remote) {
        return Handle.of((SessionLink) opener.apply(peer, remote));
    }

    /** Keeps the session for the peer; with replace unset an existing one stays. */
    public final void attachSession(IntroducedPeer peer, Handle session, boolean replace) {
        if (replace) {
            sessions.put(peer, session);
        } else {
            sessions.putIfAbsent(peer, session);
        }
    }
}
