/*
 * Ties one binding of the client's live table to a pump and decides later whether that tie still
 * holds. The constructor snapshots the gate, the single matching binding's store id, the paired
 * owner session if there is one, and the client's generation. isValid rechecks every snapshot
 * against the client's current state. pump must be assigned before getPump is called.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class PumpSession {
    public final AppSession client;
    public final LiveTableHandle request;
    public final String key;
    public final Task gate;
    public final String storeId;
    public final ControlSession ownerSession;
    public final long generation;
    public final IdTag lockToken;
    public final AtomicBoolean active = new AtomicBoolean(false);
    public final AtomicLong version = new AtomicLong(0);

    public TunnelSession pump;
    public final AtomicBoolean ready = new AtomicBoolean(false);

    public PumpSession(AppSession client, LiveTableHandle request, String key) {
        super();
        this.client = client;
        this.request = request;
        this.key = key;
        this.gate = client.gateFor(request.spec.name);
        // Exactly one binding must match key: none throws NoSuchElement, and a second match throws
        // IllegalArgument.
        Iterator iterator = request.spec.bindings.iterator();
        ControlSession owner = null;
        Object match = null;
        boolean found = false;
        while (iterator.hasNext()) {
            Object candidate = iterator.next();
            if (((StoreBinding) candidate).ref.table.id.equals(this.key)) {
                if (found) {
                    ErrorReporter.throwIllegalArgument("Collection contains more than one matching element.");
                    throw null;
                }
                found = true;
                match = candidate;
            }
        }
        if (!found) {
            ThrowHelpers.throwNoSuchElement("Collection contains no element matching the predicate.");
            throw null;
        }
        this.storeId = StringUtil1.joinKey(((StoreBinding) match).storeName, this.request.spec.name);
        // The owner is captured only for a paired store with a known peer, and is otherwise null.
        if (this.client.pairedStores.containsKey(this.storeId)) {
            PeerConnection peer = (PeerConnection) this.client.peers.get(this.storeId);
            if (peer != null) {
                owner = peer.session;
            }
        }
        this.ownerSession = owner;
        // Fixed snapshot: once the client's counter moves, isValid returns false for good.
        this.generation = this.client.generationCounter.get();
        this.lockToken = new IdTag(this.key);
    }

    public final boolean isValid() {
        // Also requires the request to still be the live table and this object to still be
        // registered under key.
        if (this.client.isRunning() && (Boolean) this.gate.invoke() && this.client.generationCounter.get() == this.generation
                && this.client.activeGeneration == this.generation && this.client.liveTable == this.request
                && this.client.pumps.get(this.key) == this) {
            if (this.client.pairedStores.containsKey(this.storeId)) {
                // A store that was paired but had no peer at construction can never become valid.
                if (this.ownerSession == null) {
                    return false;
                }
                PeerConnection peer = (PeerConnection) this.client.peers.get(this.storeId);
                ControlSession current = peer != null ? peer.session : null;
                ControlSession peerPairingSession = this.ownerSession;
                // Reconnecting with a new session object invalidates this pump, even while the new
                // session is connected.
                if (current != peerPairingSession || !peerPairingSession.isConnected()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Throws if pump was never assigned.
     */
    public final TunnelSession getPump() {
        TunnelSession current = this.pump;
        if (current == null) {
            Objects2.throwUninitialized("pump");
            throw null;
        }
        return current;
    }
}
