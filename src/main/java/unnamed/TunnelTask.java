/*
 * Runs one of two tunnel setup steps for a session and relay connection, chosen by kind. Kind 0
 * starts the handshake under the session lock and stores its future. Any other kind creates the
 * transport, installs it under the lock, then starts the session and flushes pending data. Both
 * check isCurrent while holding the lock and throw if the session is no longer current.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class TunnelTask implements Task {
    public final int kind;
    public final TunnelSession session;
    public final RelayConnection connection;

    public TunnelTask(TunnelSession session, RelayConnection connection, int kind) {
        this.kind = kind;
        this.session = session;
        this.connection = connection;
    }

    @Override
    public final Object invoke() {
        switch (kind) {

            case 0: {
                TunnelSession tunnel = session;
                RelayConnection relay = connection;
                CompletableFuture future;
                synchronized (tunnel.lock) {
                    if (!tunnel.isCurrent())
                        throw new IllegalStateException("Check failed.");

                    Transform transform = tunnel.keyProvider;
                    relay.getClass();

                    Object result = transform.transform(relay);
                    tunnel.handshakeFuture = (CompletableFuture) result;
                    future = (CompletableFuture) result;
                }

                // The completion callback is attached after the lock is released, so if the future
                // is already complete the callback runs on this thread without the lock held.
                StepDispatcher callback = new StepDispatcher(tunnel, relay, 26);
                future.whenComplete(new SwitchBiConsumer(callback, 3));
                return Unit.INSTANCE;
            }
            default:
                TunnelSession tunnel = session;
                RelayConnection relay = connection;
                // The transport is created before taking the lock; if the session is no longer
                // current it is closed rather than left open, and IllegalStateException is thrown.
                CipherKeyHolder transport = (CipherKeyHolder) tunnel.relayFactory.create(tunnel);

                synchronized (tunnel.lock) {
                    if (!tunnel.isCurrent()) {
                        ResourceUtils.closeResource(transport);
                        throw new IllegalStateException("Closed");
                    }
                    tunnel.transport = transport;
                }

                relay.getClass();
                // start runs before flushPending, and both run outside the lock.
                tunnel.start(relay, transport);
                tunnel.flushPending();
                return Unit.INSTANCE;
        }
    }
}
