package unnamed;

import java.security.MessageDigest;

/**
 * Crypto-lane work of an in-person exchange, run inside an invitation's time budget. Mode 3
 * gives the first route payload for the remote side: the local route identity in the form
 * RouteResolveTask reads, once the local identity is checked against this device's key.
 */
public final class RoutePayloadTask implements Task {
    public final RelayExchange session;
    public final Invitation scope;
    public final PeerIdentity local;
    public final PeerIdentity remote;
    public final int mode;

    public RoutePayloadTask(RelayExchange session, Invitation scope, PeerIdentity local, PeerIdentity remote, int mode) {
        this.session = session;
        this.scope = scope;
        this.local = local;
        this.remote = remote;
        this.mode = mode;
    }

    @Override
    public final Object get() {
        if (mode != 3) {
            throw new IllegalStateException("mode " + mode);
        }
        scope.checkDeadline();
        ProtocolCodecs.require(MessageDigest.isEqual(local.encryptionKey, session.localKeys.publicKey())
                && !MessageDigest.isEqual(remote.encryptionKey, local.encryptionKey));
        byte[] payload = local.encode();
        scope.checkDeadline();
        return payload;
    }
}
