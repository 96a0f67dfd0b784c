/*
 * Holds one relay session: its own endpoint, a map of relay endpoints by numeric id, its client
 * connections and an optional membership context. The constructor rejects invalid configurations
 * up front. After that, descriptorFor looks up relays, setHandler installs the context before any
 * connection is active, and readResult draws bytes through that context. close() marks the session
 * closed under the object lock, closes the clients and the context outside it, and then waits on
 * every client's closed future. Once closed, descriptorFor and readResult fail with CLOSED and
 * setHandler with CONFIG.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public final class RelaySession2 implements AutoCloseable {
    public RelayClient activeConnection;
    public int generation;
    /**
     * Volatile so that descriptorFor and readResult, which read it without the lock, see a close
     * at once.
     */
    public volatile boolean closed;
    /**
     * Written once under the lock by setHandler, and read without it by close and readResult.
     */
    public volatile RelayMembershipContext handler;
    public final RelayEndpoint descriptor;
    public final Map descriptorsById;
    public final LinkedHashSet pendingConnections;
    public final LinkedHashSet activeConnections;
    public final CompletableFuture closeFuture;
    // The relay's own pin hash in hex: what a screen that showed this relay compares against.
    public final String fingerprint;

    public RelaySession2(RelayEndpoint descriptor, Map descriptorsById) {
        this.descriptor = descriptor;
        // Null when the endpoint carries no pin hash.
        this.fingerprint = descriptor.pinHash != null ? PayloadCodec.hex(descriptor.pinHash) : null;
        this.descriptorsById = MapUtil.toMapCopy(descriptorsById);
        this.pendingConnections = new LinkedHashSet<>();
        this.activeConnections = new LinkedHashSet<>();
        this.closeFuture = new CompletableFuture<>();
        // Between one and eight relays are allowed.
        int size = this.descriptorsById.size();
        if (1 > size || size >= 9) {
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
        // Relay ids must lie in 1..65535.
        Set set = this.descriptorsById.keySet();
        for (Object key : set) {
            // Each key must be a Number; e.g. key 0 or 65536 fails, while 1 and 65535 pass.
            int relayIndex = ((Number) key).intValue();
            if (1 > relayIndex || relayIndex >= 65536) {
                ErrorReporter.failRequirement("Failed requirement.");
                throw null;
            }
        }
        // The session's own endpoint must have no certificate holder.
        if (this.descriptor.certificateHolder != null) {
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
        // No relay may share its pin hash or any pin with this session's own endpoint.
        Collection collection = this.descriptorsById.values();
        for (Object value : collection) {
            RelayEndpoint relayEndpoint = (RelayEndpoint) value;
            RelayEndpoint own = this.descriptor;
            byte[] pinHash = relayEndpoint.pinHash;
            byte[] ownPinHash = own.pinHash;
            // Identical pin hashes fail at once; if either hash is null or they differ, the two
            // pin lists are searched instead.
            if (pinHash == null || ownPinHash == null || !MessageDigest.isEqual(pinHash, ownPinHash)) {
                ArrayList pins = relayEndpoint.pins;
                boolean shared = false;
                search:
                for (Object pin : pins) {
                    ArrayList ownPins = own.pins;
                    for (Object ownPin : ownPins) {
                        // E.g. relay pins [A, B] against own pins [C, B] match on B and fail,
                        // while disjoint lists reach the continue and the relay passes;
                        // MessageDigest.isEqual compares content, not array identity.
                        if (MessageDigest.isEqual((byte[]) pin, (byte[]) ownPin)) {
                            shared = true;
                            break search;
                        }
                    }
                }
                if (!shared) {
                    continue;
                }
            }
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
    }

    @Override // java.lang.AutoCloseable
    public void close() {
        Iterable ordered;
        // Only the first call gets past this check; every later call returns at once.
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            // The snapshot is taken under the lock and the set itself is not cleared. The clients
            // are closed after the lock is released, so the session monitor isn't held while they
            // close.
            ordered = ListUtil.toList(this.activeConnections);
            this.pendingConnections.clear();
            this.activeConnection = null;
            this.generation = 0;
        }
        for (RelayClient client : (Iterable<RelayClient>) ordered) {
            client.close();
        }
        // Read after the clients are closed, so the context is closed last.
        RelayMembershipContext relayMembershipContext = this.handler;
        if (relayMembershipContext != null) {
            relayMembershipContext.close();
        }
        ArrayList closing = new ArrayList<>(CollectionUtil.sizeOrDefault(ordered));
        for (RelayClient client2 : (Iterable<RelayClient>) ordered) {
            closing.add(client2.closedFuture);
        }
        CompletableFuture[] futureArr = (CompletableFuture[]) closing.toArray(new CompletableFuture[0]);
        // With no clients, allOf completes at once and the completion step runs immediately;
        // otherwise it waits until every client's closedFuture is done, whatever the outcome.
        CompletableFuture.allOf(Arrays.copyOf(futureArr, futureArr.length)).whenComplete(new TypedDispatchConsumer(new SyncStep(29, this), 28));
    }

    public final RelayEndpoint descriptorFor(int index) {
        if (this.closed) {
            RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
            throw null;
        }
        // The int is boxed to Integer for the lookup; e.g. with ids {1, 2}, descriptorFor(3) fails
        // with CONFIG.
        RelayEndpoint relayEndpoint = (RelayEndpoint) this.descriptorsById.get(index);
        if (relayEndpoint == null) {
            RelayProtocol2.failWith(ConnectionErrorCode.CONFIG);
            throw null;
        }
        return relayEndpoint;
    }

    public final void setHandler(RelayMembershipContext handler) {
        synchronized (this) {
            // A handler is set only once and only before any connection is active; a second call,
            // or one after close, fails with CONFIG.
            if (this.closed || this.handler != null || !this.activeConnections.isEmpty()) {
                RelayProtocol2.failWith(ConnectionErrorCode.CONFIG);
                throw null;
            }
            this.handler = handler;
        }
    }

    public final byte[] readResult() {
        if (this.closed) {
            RelayProtocol2.failWith(ConnectionErrorCode.CLOSED);
            throw null;
        }
        RelayMembershipContext relayMembershipContext = this.handler;
        if (relayMembershipContext != null) {
            // Checked before the fallback runs and again after it, so bytes are returned only if
            // the context is still open once invoke has finished.
            relayMembershipContext.ensureOpen();
            Task deferredResult = relayMembershipContext.fallbackSource;
            if (deferredResult != null) {
                byte[] result = (byte[]) deferredResult.invoke();
                try {
                    relayMembershipContext.ensureOpen();
                    return result;
                } catch (Throwable e) {
                    // Do not leave the secret behind when the context was closed meanwhile.
                    ByteArrays.wipe(result);
                    throw e;
                }
            }
            // A context without a fallback source is reported as a TRUST error; with no context at
            // all the method returns null.
            ErrorReporter.raise(ErrorKind2.TRUST);
        }
        return null;
    }
}
