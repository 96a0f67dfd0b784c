/*
 * Packs twelve small Action2 callbacks into one class. kind picks the branch, payload (cast to
 * that branch's type) is the captured state, and the transform argument is the per-call input.
 * Most branches first reject a null input through getClass. Each branch then either computes a
 * value (a byte check, a reversed route, an encoded membership, a session wrapped in ResultBox) or
 * performs a side effect and returns Unit.INSTANCE or a future.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;

public final class DelayMarker implements Action2 {
    public final int kind;
    public final Object payload;

    /**
     * This constructor always builds kind 1, and owner (the exchange's manager, never read) is not
     * stored.
     */
    public DelayMarker(Object owner, ExchangeContext context) {
        this.kind = 1;
        this.payload = context;
    }

    public DelayMarker(int kind, Object obj) {
        this.kind = kind;
        this.payload = obj;
    }

    @Override // unnamed.Action2
    public final Object transform(Object obj) {
        switch (this.kind) {
            case 0: {
                Pair pair = (Pair) this.payload;
                byte[] bytes = (byte[]) obj;
                // A null input throws here, before any check runs.
                bytes.getClass();
                Iterable checks = (Iterable) pair.second;
                // An empty collection returns false without asking for an iterator; otherwise the
                // first check that yields true ends the loop, so with checks [a, b] and a true, b
                // never runs.
                if (!(checks instanceof Collection) || !((Collection) checks).isEmpty()) {
                    Iterator iterator = checks.iterator();
                    while (iterator.hasNext()) {
                        // Each check must return a Boolean; a null result fails on unboxing.
                        if ((Boolean) ((Action2) iterator.next()).transform(bytes)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            case 1: {
                ExchangeContext exchangeContext = (ExchangeContext) this.payload;
                ProfileSource source = (ProfileSource) obj;
                source.getClass();
                Object outcome;
                // Failures are returned as a Failure inside the ResultBox instead of being
                // thrown.
                try {
                    boolean isPrivate = exchangeContext.isPrivate;
                    SessionKeyHolder counter = exchangeContext.session;
                    RecoverySupervisor store = exchangeContext.keySource;
                    // The private path needs only the secret, the session holder and the profile;
                    // the other path also passes the local signing key, the peer's exchange key
                    // and the current local exchange key, each as bytes.
                    if (isPrivate) {
                        outcome = store.createPrivateSession(exchangeContext.secret(), counter, source.profile);
                    } else {
                        byte[] secret = exchangeContext.secret();
                        IdentityKeyPair profile = source.source;
                        RelationParties keys = (RelationParties) counter.target;
                        outcome = store.createSession(secret, profile, keys.local.identity.signingKey.encoded(), ((ByteBlock) keys.peer.identity.exchangeKey).toByteArray(), ((ByteBlock) keys.local.current().identity.exchangeKey).toByteArray());
                    }
                } catch (Throwable e) {
                    outcome = new Failure(e);
                }
                return new ResultBox(outcome);
            }
            case 2: {
                RecoveryWriteGrantEntry grantEntry = (RecoveryWriteGrantEntry) this.payload;
                ProfileSource source = (ProfileSource) obj;
                source.getClass();
                // The return route reverses the grant's context: the local profile becomes the
                // owner and the grant's owner the writer; relation and transcript stay the same.
                RecoveryRouteContext route = grantEntry.context;
                return new RecoveryRouteContext(source.writerIdentity, route.ownerIdentity, source.writerCertificate, route.ownerCertificate, route.relationId.getBytes(), route.transcriptHashField.getBytes());
            }
            case 3: {
                RecoveryRouteContext routeContext = (RecoveryRouteContext) this.payload;
                ProfileSource source = (ProfileSource) obj;
                source.getClass();
                // Newer means the same writer identity and a strictly higher certificate
                // generation: generation 4 against 3 passes, 3 against 3 does not.
                boolean newer = Arrays.equals(source.writerIdentity.getBytes(), routeContext.writerIdentity.getBytes()) && source.writerCertificate.generation > routeContext.writerCertificate.generation;
                SyncStatus stale = SyncStatus.STALE;
                Unit result = null;
                if (newer) {
                    result = Unit.INSTANCE;
                } else {
                    // The branch returns null only if Log.raise returns instead of throwing.
                    Log.raise(stale);
                }
                return result;
            }
            case 4: {
                RelayPrincipalCertificate keyPair = (RelayPrincipalCertificate) this.payload;
                byte[] bytes = (byte[]) obj;
                bytes.getClass();
                MembershipCodec codec = MembershipCodec.INSTANCE;
                return MembershipCodec.encodeMembership(2, bytes, keyPair.getEncoded());
            }
            case 5: {
                RelaySession relaySession = (RelaySession) this.payload;
                RelayNotifyPairEvent exchange = (RelayNotifyPairEvent) obj;
                exchange.getClass();
                // The exchange is closed before the session is notified.
                exchange.close();
                relaySession.onExchangeClosed();
                return Unit.INSTANCE;
            }
            case 6: {
                RelaySession2 relay = (RelaySession2) this.payload;
                RelayClient connection = (RelayClient) obj;
                connection.getClass();
                boolean release = false;
                // The check and decrement of generation happen under the relay's lock; the
                // connection is closed only after the lock is released.
                synchronized (relay) {
                    if (!relay.closed) {
                        int remaining;
                        // The connection must be the active one with a positive count, or
                        // IllegalStateException is thrown. With generation 1 the count drops to 0,
                        // activeConnection is cleared and the connection is closed below; with 2
                        // it drops to 1 and nothing is closed.
                        if (relay.activeConnection != connection || (remaining = relay.generation) <= 0) {
                            throw new IllegalStateException("Check failed.");
                        }
                        remaining--;
                        relay.generation = remaining;
                        if (remaining == 0) {
                            relay.activeConnection = null;
                            release = true;
                        }
                    }
                }
                if (release) {
                    connection.close();
                }
                CompletableFuture future;
                // A completed future is returned only when the connection was kept, the relay is
                // open and the connection is running; otherwise the caller waits on whenReady.
                if (!release && !relay.closed && connection.running.get()) {
                    future = CompletableFuture.completedFuture(Unit.INSTANCE);
                } else {
                    future = connection.whenReady();
                }
                return future;
            }
            case 7: {
                TunnelSession callback = (TunnelSession) this.payload;
                Throwable error = (Throwable) obj;
                error.getClass();
                callback.fail("E2E_WRITE", error);
                return Unit.INSTANCE;
            }
            case 8: {
                Supplier executionCallback = (Supplier) this.payload;
                // The input is only null-checked; the result comes from the supplier.
                obj.getClass();
                return executionCallback.call();
            }
            case 9: {
                ((DelayMarker) this.payload).transform(obj);
                return obj;
            }
            case 10: {
                ObjectLongPair waitEntry = (ObjectLongPair) obj;
                waitEntry.getClass();
                return Boolean.valueOf(waitEntry.value == this.payload);
            }
            default: {
                PreviewLoop previewLoop = (PreviewLoop) this.payload;
                Request2 request = (Request2) obj;
                request.getClass();
                // Drops the request's id from the loop's pending collection.
                previewLoop.pending.remove(request.id);
                return Unit.INSTANCE;
            }
        }
    }
}
