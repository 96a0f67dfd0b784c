package unnamed;

import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;

/**
 * Keeps this device's sessions to the peers of its channels: the route each channel resolves to,
 * the peers by id, the open sessions with the outgoing route each was opened on, and the
 * connections still being set up. A route is current while its channel resolves to the route it
 * was made from; listener hears of every change.
 */
public final class ChannelManager {
    public final Object lock = new Object();
    public final String deviceId;
    public final X25519PrivateKeyParameters deviceKey;
    public final ConcurrentHashMap<String, PeerRoute> routes = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, ChannelRoute> publishedRoutes = new ConcurrentHashMap<>();
    public final ConcurrentHashMap peers = new ConcurrentHashMap();
    public final ConcurrentHashMap sessions = new ConcurrentHashMap();
    public final Set pendingConnections = ConcurrentHashMap.newKeySet();
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public final Settings settings;
    public final Listener listener;

    public ChannelManager(String deviceId, Settings settings, Listener listener) {
        this.deviceId = deviceId;
        this.deviceKey = new X25519PrivateKeyParameters(new SecureRandom());
        this.settings = settings;
        this.listener = listener;
    }

    public final String localDeviceId() {
        return deviceId;
    }

    /** Sets the route channelId resolves to; routes made from the one before stop being current. */
    public final void setRoute(String channelId, PeerRoute route) {
        routes.put(channelId, route);
        listener.onChanged();
    }

    public final PeerRoute resolveRoute(String channelId) {
        PeerRoute route = routes.get(channelId);
        if (route == null) {
            throw new IllegalStateException("Check failed.");
        }
        return route;
    }

    /** An outgoing route made from route; published at once when publish is set. */
    public final ChannelRoute routeFor(PeerRoute route, boolean publish) {
        String channelId = null;
        for (java.util.Map.Entry<String, PeerRoute> entry : routes.entrySet()) {
            if (entry.getValue() == route) {
                channelId = entry.getKey();
            }
        }
        if (channelId == null) {
            throw new IllegalStateException("Check failed.");
        }
        ChannelRoute outgoing = new ChannelRoute(route, channelId, publish);
        if (publish) {
            publishRoute(outgoing, route);
        }
        return outgoing;
    }

    public final boolean isRouteCurrent(ChannelRoute route) {
        return routes.get(route.channelId) == route.origin;
    }

    /** Records outgoing as the way this device is reached on route's device. */
    public final void publishRoute(ChannelRoute outgoing, PeerRoute route) {
        publishedRoutes.put(route.deviceId, outgoing);
    }

    public final void addPeer(ChannelPeer peer) {
        peers.put(peer.peerId, peer);
    }

    public final Probe openProbe(ChannelPeer peer, ChannelRoute route) {
        if (!isRouteCurrent(route)) {
            throw new IllegalStateException("Check failed.");
        }
        return new Probe(peer, route);
    }

    /** A connection over route, kept among the pending connections until it is dropped. */
    public final ChannelConnection openConnection(ChannelRoute route, boolean startData, Guard guard, boolean startDataAccepted) {
        if (startData && !startDataAccepted && !settings.tryStartData) {
            throw new IllegalStateException("Check failed.");
        }
        ChannelConnection connection = new ChannelConnection(this, route, startData, guard);
        pendingConnections.add(connection);
        return connection;
    }

    /** What the handshake with peer over route needs: the peer's public key. */
    public final byte[] handshakeFor(ChannelPeer peer, ChannelRoute route) {
        return peer.publicKey.clone();
    }

    /** How the manager connects: whether start data is tried on a peer not known to accept it, and the handshake limits. */
    public static final class Settings {
        public final boolean tryStartData;
        public final long handshakeTimeoutMillis;

        public Settings(boolean tryStartData, long handshakeTimeoutMillis) {
            this.tryStartData = tryStartData;
            this.handshakeTimeoutMillis = handshakeTimeoutMillis;
        }

        public final HandshakeConfig handshakeConfig() {
            return new HandshakeConfig(handshakeTimeoutMillis);
        }
    }

    public static final class HandshakeConfig {
        public final long timeoutMillis;

        public HandshakeConfig(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
        }
    }

    /** Hears that the manager's routes or sessions changed. */
    public interface Listener {
        void onChanged();
    }
}
