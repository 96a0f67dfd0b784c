/*
 * Turns a newly opened stream channel into a pending connection built from a private copy of the
 * transport payload. It then chains that connection's futures to the shared connect and completion
 * futures supplied at construction. The transport payload must already be set when handle runs,
 * because handle fails without it.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registers a pending connection on the relay pool, publishes it to [holder] while
 * [lock] is held, and wires the connect and completion futures to it.
 */
public final class ConnectTask extends ChannelHandle {
    public final FutureSlot transport;
    public final ReflectiveAction bridge;
    public final RelayClient relayPool;
    public final Object lock;
    public final CompletableFuture connected;
    public final AtomicBoolean cancelled;
    public final RegexPattern holder;
    public final CompletableFuture completion;

    public ConnectTask(FutureSlot transport, ReflectiveAction bridge, RelayClient relayPool, Object lock, CompletableFuture connected, AtomicBoolean cancelled, RegexPattern holder, CompletableFuture completion) {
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
        // The cast throws ClassCastException for any channel that is not a StreamConnection.
        StreamConnection http2Stream = (StreamConnection) channel;
        http2Stream.getClass();
        byte[] bArr = this.transport.payload;
        // A null payload skips all wiring and falls through to the failure at the end of the
        // method.
        if (bArr != null) {
            // The copy gives the pending connection its own bytes, so later changes to
            // transport.payload do not reach it.
            byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
            ReflectiveAction bridge = this.bridge;
            RelayClient relayPool = this.relayPool;
            BoundedExecutor parameterSet2 = relayPool.workerPool;
            DispatchAction closePromise = new DispatchAction(relayPool, this.cancelled, this.transport, 9);
            Disposable pendingConnection = new Disposable(http2Stream, bArrCopyOf, bridge, parameterSet2, closePromise);
            // The connection is recorded on the relay pool before it is published to holder or any
            // future is chained to it.
            this.relayPool.pendingHandles.add(pendingConnection);
            Object obj = this.lock;
            RegexPattern holder = this.holder;
            // The holder is written only while holding the shared lock, so code that synchronizes
            // on the same lock sees a fully built connection.
            synchronized (obj) {
                holder.pattern = pendingConnection;
            }
            CompletableFuture connectResult = pendingConnection.completion;
            UiActionFunction futureMapper = new UiActionFunction(21);
            // The connection's own completion is mapped and then forwarded into this task's
            // completion future, whether it succeeds or fails.
            CompletableFuture completableFutureThenApply = connectResult.thenApply(new MappingFunction(futureMapper, 5));
            completableFutureThenApply.getClass();
            CompletableFuture completion = this.completion;
            FutureCompleter2 futureCompleter2 = new FutureCompleter2(completion, 5);
            completableFutureThenApply.whenComplete(new CompletionAdapter(futureCompleter2, 4));
            // Write and read callbacks are appended to the end of the stream registry under
            // "connect" and then "bytes", so they run after any handlers already registered.
            http2Stream.registry.addLast("connect", pendingConnection.writeCallback);
            http2Stream.registry.addLast("bytes", pendingConnection.readCallback);
            CompletableFuture completableFuture = this.connected;
            FutureCompletion2 futureCompletion2 = new FutureCompletion2(pendingConnection, 1);
            // The link runs both ways: when the shared connected future settles, the pending
            // connection is told. When the connection's ready future settles, StepDispatcher
            // passes the result on to connected.
            completableFuture.whenComplete(new CompletionAdapter(futureCompletion2, 5));
            CompletableFuture h0 = pendingConnection.ready;
            CompletableFuture completableFuture2 = this.connected;
            StepDispatcher stepDispatcher = new StepDispatcher(completableFuture2, pendingConnection, 17);
            h0.whenComplete(new CompletionAdapter(stepDispatcher, 6));
            return;
        }
        // Reached only when transport.payload is null.
        Checks.fail("Required value was null.");
    }
}
