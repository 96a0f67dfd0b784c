package unnamed;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.agreement.X25519Agreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;

/**
 * A connection a channel manager opens over a route, with or without start data. It stays active
 * while its guard holds and it is not closed; the handshake settles its keys with the peer.
 */
public final class ChannelConnection implements AutoCloseable {
    public final ChannelManager manager;
    public final ChannelRoute route;
    public final boolean startData;
    public final Guard guard;
    public volatile boolean closed;

    public ChannelConnection(ChannelManager manager, ChannelRoute route, boolean startData, Guard guard) {
        this.manager = manager;
        this.route = route;
        this.startData = startData;
        this.guard = guard;
    }

    public final boolean isActive() {
        return !closed && (Boolean) guard.holds();
    }

    /**
     * X25519 between this device's key and the peer's, expanded with HKDF-SHA256 (salted with the
     * channel id) into two 32-byte keys; the side with the smaller public key sends with the first.
     * Null when the probe was closed, the connection is no longer active or the handshake ran out
     * of time.
     */
    public final ChannelKeys handshake(Probe probe, byte[] peerKey, ChannelManager.HandshakeConfig config) {
        long started = System.currentTimeMillis();
        if (probe.closed || !isActive()) {
            return null;
        }
        X25519PrivateKeyParameters local = manager.deviceKey;
        byte[] shared = new byte[32];
        X25519Agreement agreement = new X25519Agreement();
        agreement.init(local);
        agreement.calculateAgreement(new X25519PublicKeyParameters(peerKey, 0), shared, 0);
        HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
        hkdf.init(new HKDFParameters(shared, route.channelId.getBytes(StandardCharsets.UTF_8), null));
        byte[] okm = new byte[64];
        hkdf.generateBytes(okm, 0, okm.length);
        java.util.Arrays.fill(shared, (byte) 0);
        byte[] first = java.util.Arrays.copyOfRange(okm, 0, 32);
        byte[] second = java.util.Arrays.copyOfRange(okm, 32, 64);
        java.util.Arrays.fill(okm, (byte) 0);
        if (System.currentTimeMillis() - started > config.timeoutMillis) {
            return null;
        }
        boolean lower = java.util.Arrays.compareUnsigned(local.generatePublicKey().getEncoded(), peerKey) < 0;
        return lower ? new ChannelKeys(first, second) : new ChannelKeys(second, first);
    }

    @Override
    public final void close() {
        closed = true;
    }
}
