/*
 * Pairs a non-null peer with an expiry time and a used flag that starts false.
 */
package unnamed;

public final class ExpiringEntry {
    public final OperationScope peer;
    public final long expiresAt;
    public boolean used;

    public ExpiringEntry(OperationScope peer, long expiresAt) {
        // Throws NullPointerException here for a null peer.
        peer.getClass();
        this.peer = peer;
        this.expiresAt = expiresAt;
    }

}
