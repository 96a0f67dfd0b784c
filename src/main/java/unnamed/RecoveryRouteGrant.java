package unnamed;

import java.util.Arrays;

public final class RecoveryRouteGrant {
    public final RecoveryStore2 peer;
    /** The peer store again, as the exchange reads the grant's key. */
    public final RecoveryStore2 key;
    public final byte[] secret;
    /** The route this grant writes to, as a token. */
    public final RouteToken token;
    /** The route's owner side: the route store, its relay id and its seed. */
    public final ValueTriple owner;
    /** The route's relay side, by which the services resolve the origin it belongs to. */
    public final RecoveryStore2 serviceId;

    public RecoveryRouteGrant(RecoveryStore2 peer, byte[] bArr) {
        bArr.getClass();
        this.peer = peer;
        this.key = peer;
        this.serviceId = peer;
        this.token = new RouteToken(peer);
        this.owner = new ValueTriple(peer, peer.relayId, peer.stateV instanceof byte[] ? new ImmutableBytes((byte[]) peer.stateV) : null);
        // Keeps its own copy, so later changes to the caller's array leave the secret as it is.
        // getSecret copies again for the same reason.
        this.secret = Arrays.copyOf(bArr, bArr.length);
    }

    public final byte[] computeDigest() {
        return ProtocolCodec.hmacSha256("DIGEST".getBytes(java.nio.charset.StandardCharsets.UTF_8), secret);
    }

    /** The key of the route this grant writes to: the route's encoding, equal for equal routes. */
    public final byte[] keyBytes() {
        return CborFields.encode(this.peer.toParams(), ListFactory.DEFAULT_LIMITS);
    }

    /** The grant's id: its digest. */
    public final byte[] idBytes() {
        return computeDigest();
    }

    public final byte[] digest() {
        return computeDigest();
    }

    /** The grant's binding: its digest, which a return route is matched by. */
    public final byte[] binding() {
        return computeDigest();
    }

    public final byte[] getSecret() {
        byte[] bArr = this.secret;
        return Arrays.copyOf(bArr, bArr.length);
    }

    @Override
    public final String toString() {
        // Keeps the secret out of logs and string output.
        return "RecoveryRouteGrant(REDACTED)";
    }
}
