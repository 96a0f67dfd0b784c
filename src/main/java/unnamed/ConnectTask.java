package unnamed;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers a pending connection on the relay pool, publishes it to [holder] while
 * [lock] is held, and wires the connect and completion futures to it.
 */
public final class ConnectTask extends ChannelHandle {
    public final RelayClient transport;
    public final ChallengeVerifierHolder bridge;
    public final CeChannelPool relayPool;
    public final Object lock;
    public final CompletableFuture connected;
    public final AtomicBoolean cancelled;
    public final IdentityKeyHolder holder;
    public final CompletableFuture completion;

    public ConnectTask(RelayClient transport, ChallengeVerifierHolder bridge, CeChannelPool relayPool, Object lock, CompletableFuture connected, AtomicBoolean cancelled, IdentityKeyHolder holder, CompletableFuture completion) {
        super();
        this.transport = transport;
        this.bridge = bridge;
        this.relayPool = relayPool;
        this.lock = lock;
        this.connected = connected;
        this.cancelled = cancelled;
        this.holder = holder;
        this.completion = completion;
    }

    @Override
    public final void handle(Channel channel) {
        Http2Stream http2Stream = (Http2Stream) channel;
        http2Stream.getClass();
        byte[] bArr = this.transport.connectToken;
        // Without a connect token this fails with "Required value was null." and registers
        // nothing.
        if (bArr != null) {
            // The token is copied so the pending connection holds its own array.
            byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
            ChallengeVerifierHolder bridge = this.bridge;
            CeChannelPool relayPool = this.relayPool;
            ParameterSet2 parameterSet2 = relayPool.parameters;
            ClosePromise closePromise = new ClosePromise(relayPool, this.cancelled, this.transport, 9);
            PendingConnection pendingConnection = new PendingConnection(http2Stream, bArrCopyOf, bridge, parameterSet2, closePromise);
            // Added to the pool before it is published in holder, so the pool already tracks it
            // once other threads can see it.
            this.relayPool.pending.add(pendingConnection);
            Object obj = this.lock;
            IdentityKeyHolder holder = this.holder;
            // holder is written under lock; readers must take the same lock to see the value.
            synchronized (obj) {
                holder.value = pendingConnection;
            }
            CompletableFuture connectResult = pendingConnection.result;
            FutureMapper futureMapper = new FutureMapper(21);
            // The mapped connect result is forwarded to completion once it finishes.
            CompletableFuture completableFutureThenApply = connectResult.thenApply(new MappingFunction(futureMapper, 5));
            completableFutureThenApply.getClass();
            CompletableFuture completion = this.completion;
            FutureCompleter2 futureCompleter2 = new FutureCompleter2(completion, 5);
            completableFutureThenApply.whenComplete(new CompletionListener(futureCompleter2, 4));
            // Handlers are registered only after the futures are wired. The event names "connect"
            // and "bytes" must match what the stream emits.
            http2Stream.handlers.register("connect", pendingConnection.connectHandler);
            http2Stream.handlers.register("bytes", pendingConnection.bytesHandler);
            CompletableFuture completableFuture = this.connected;
            FutureCompletion2 futureCompletion2 = new FutureCompletion2(pendingConnection, 1);
            // When connected finishes, the pending connection is told. When the connection closes,
            // connected is told back, so the two are linked both ways.
            completableFuture.whenComplete(new CompletionListener(futureCompletion2, 5));
            CompletableFuture h0 = pendingConnection.closed;
            CompletableFuture completableFuture2 = this.connected;
            StepDispatcher stepDispatcher = new StepDispatcher(completableFuture2, pendingConnection, 17);
            h0.whenComplete(new CompletionListener(stepDispatcher, 6));
            return;
        }
        Checks.fail("Required value was null.");
    }
}
