package unnamed;

/**
 * A signed friend request answering one bootstrap offer: it repeats the offer's id, digest and
 * inviter, names the requester's identity and device, and carries a nonce, a validity window and
 * the requester's signature. issuedAt is also read as createdAt, requesterDeviceId as deviceId.
 * requestDigest is the domain-separated digest of the signed request map.
 */
public final class BootstrapRequest {
    public final String requestId;
    public final String offerId;
    public final HexDigest offerDigest;
    public final HexDigest inviterPersonId;
    public final HexDigest inviterIdentityDigest;
    public final String inviterDeviceId;
    public final BootstrapIdentity requester;
    public final HexDigest requesterIdentityDigest;
    public final String requesterDeviceId;
    public final String deviceId;
    public final String nonce;
    public final long issuedAt;
    public final long createdAt;
    public final long expiresAt;
    public final ImmutableBytes signature;
    public final HexDigest requestDigest;

    public BootstrapRequest(String requestId, String offerId, HexDigest offerDigest, HexDigest inviterPersonId, HexDigest inviterIdentityDigest,
            String inviterDeviceId, BootstrapIdentity requester, HexDigest requesterIdentityDigest, String requesterDeviceId, String nonce,
            long issuedAt, long expiresAt, ImmutableBytes signature) {
        this.requestId = requestId;
        this.offerId = offerId;
        this.offerDigest = offerDigest;
        this.inviterPersonId = inviterPersonId;
        this.inviterIdentityDigest = inviterIdentityDigest;
        this.inviterDeviceId = inviterDeviceId;
        this.requester = requester;
        this.requesterIdentityDigest = requesterIdentityDigest;
        this.requesterDeviceId = this.deviceId = requesterDeviceId;
        this.nonce = nonce;
        this.issuedAt = this.createdAt = issuedAt;
        this.expiresAt = expiresAt;
        this.signature = signature;
        this.requestDigest = Preconditions.computeDigest("LSSP/0-EXP6-BOOTSTRAP-REQUEST-DIGEST", BootstrapCodec.requestStruct(this, true));
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BootstrapRequest)) {
            return false;
        }
        BootstrapRequest o = (BootstrapRequest) other;
        return requestId.equals(o.requestId) && offerId.equals(o.offerId) && offerDigest.equals(o.offerDigest)
                && inviterPersonId.equals(o.inviterPersonId) && inviterIdentityDigest.equals(o.inviterIdentityDigest)
                && inviterDeviceId.equals(o.inviterDeviceId) && requester.equals(o.requester)
                && requesterIdentityDigest.equals(o.requesterIdentityDigest) && requesterDeviceId.equals(o.requesterDeviceId)
                && nonce.equals(o.nonce) && issuedAt == o.issuedAt && expiresAt == o.expiresAt && signature.equals(o.signature);
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(requestId, offerId, offerDigest, inviterPersonId, inviterIdentityDigest, inviterDeviceId, requester,
                requesterIdentityDigest, requesterDeviceId, nonce, issuedAt, expiresAt, signature);
    }

    @Override
    public final String toString() {
        return "BootstrapRequest(requestId=" + requestId + ", offerId=" + offerId + ", requesterDeviceId=" + requesterDeviceId
                + ", issuedAt=" + issuedAt + ", expiresAt=" + expiresAt + ")";
    }
}
