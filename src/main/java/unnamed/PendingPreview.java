package unnamed;

/**
 * A meeting preview waiting to be paired: the origin it shows, the peer that offered it, the start
 * key, the credentials of the channel it opens and when it was created. markUsed records when a
 * pairing took it, so it is not taken twice.
 */
public final class PendingPreview {
    public final PreviewOrigin origin;
    public final PreviewOrigin peer;
    public final byte[] startKey;
    public final Credentials credentials;
    public final long createdAt;
    public volatile long usedAt;

    public PendingPreview(PreviewOrigin origin, PreviewOrigin peer, byte[] startKey, Credentials credentials, long createdAt) {
        this.origin = origin;
        this.peer = peer;
        this.startKey = startKey;
        this.credentials = credentials;
        this.createdAt = createdAt;
    }

    public final boolean isUsed() {
        return this.usedAt != 0L;
    }

    public final synchronized void markUsed(long now) {
        if (this.usedAt != 0L) {
            throw new IllegalStateException("Check failed.");
        }
        this.usedAt = now;
    }

    /** The channel endpoint of the preview and the secret key that opens it. */
    public static final class Credentials {
        public final String endpoint;
        public final ImmutableBytes secretKey;

        public Credentials(String endpoint, ImmutableBytes secretKey) {
            this.endpoint = endpoint;
            this.secretKey = secretKey;
        }
    }
}
