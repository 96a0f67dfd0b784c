/*
 * Completion callback for opening a stream channel, run with either the channel or the failure.
 * Under the shared lock it rechecks four things: the result future is still pending, the client is
 * running, the permission action returns true, and the deadline has not passed. If all hold, it
 * marks the state flag. Only after that does it configure and start the channel with a ConnectTask
 * handler. Errors at any step end the result future exceptionally, and a failed start also
 * completes doneFuture or closes the holder's Disposable under the same lock.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectHandler implements BinaryOperation {
    public final CompletableFuture future;
    public final Object lock;
    public final RelayClient session;
    public final ReflectiveAction action;
    public final long deadline;
    public final BooleanHolder state;
    public final FutureSlot transport;
    public final AtomicBoolean cancelled;
    public final RegexPattern holder;
    public final CompletableFuture doneFuture;

    public ConnectHandler(CompletableFuture completableFuture, Object obj, RelayClient relayClient, ReflectiveAction reflectiveAction, long j, BooleanHolder booleanHolder, FutureSlot futureSlot, AtomicBoolean atomicBoolean, RegexPattern regexPattern, CompletableFuture completableFuture2) {
        this.future = completableFuture;
        this.lock = obj;
        this.session = relayClient;
        this.action = reflectiveAction;
        this.deadline = j;
        this.state = booleanHolder;
        this.transport = futureSlot;
        this.cancelled = atomicBoolean;
        this.holder = regexPattern;
        this.doneFuture = completableFuture2;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        Object invoke;
        CompletableFuture completableFuture = this.future;
        Object obj3 = this.lock;
        RelayClient relayClient = this.session;
        ReflectiveAction reflectiveAction = this.action;
        long j = this.deadline;
        BooleanHolder booleanHolder = this.state;
        FutureSlot futureSlot = this.transport;
        AtomicBoolean atomicBoolean = this.cancelled;
        RegexPattern regexPattern = this.holder;
        CompletableFuture completableFuture2 = this.doneFuture;
        Http2StreamChannel channel = (Http2StreamChannel) obj;
        Throwable th = (Throwable) obj2;
        // A failure to open the channel is reported as a protocol error, and nothing is set up.
        if (th != null) {
            completableFuture.completeExceptionally(ProtocolUtil.toProtocolError(th));
            return UnitType.a;
        }
        Boolean r11 = Boolean.FALSE;
        synchronized (obj3) {
            boolean permitted = false;
            if (!completableFuture.isDone() && relayClient.running.get()) {
                try {
                    invoke = reflectiveAction.invoke();
                } catch (Throwable th2) {
                    invoke = new ResultFailureValue(th2);
                }
                // a failed permission check counts as not permitted
                permitted = (Boolean) (invoke instanceof ResultFailureValue ? r11 : invoke) && System.nanoTime() - j < 0;
            }
            // The deadline test is nanoTime() - deadline < 0, which stays correct across nanoTime
            // wraparound. With a deadline 5 s ahead the difference is about -5e9, so the connect
            // may proceed. Any failed check ends the future with REVOKED.
            if (!permitted) {
                completableFuture.completeExceptionally(new ClosedException(ConnectionErrorCode.REVOKED, 0));
                return UnitType.a;
            }
            // Set while still holding the lock, so code synchronizing on the same lock sees the
            // flag together with the passed checks.
            booleanHolder.flag = true;
        }
        try {
            BootstrapBuilder bootstrapBuilder = new BootstrapBuilder(channel);
            // Reuses the FALSE constant, so auto-read is off. The write-buffer water marks are
            // 16384 bytes low and 32768 bytes high.
            bootstrapBuilder.option(Message.AUTO_READ, r11);
            bootstrapBuilder.option(Message.ALLOCATOR, new LeakAwareAllocator(false));
            bootstrapBuilder.option(Message.WATER_MARK, new WriteBufferWaterMark(16384, 32768, true));
            ConnectTask connectTask = new ConnectTask(futureSlot, reflectiveAction, relayClient, obj3, completableFuture, atomicBoolean, regexPattern, completableFuture2);
            bootstrapBuilder.handler(connectTask);
            ChannelEventLoop messageChannel = channel.u();
            CompletableFuture future = Decoder.start(bootstrapBuilder, messageChannel);
            CaseTask caseTask = new CaseTask(completableFuture, obj3, regexPattern, completableFuture2, 7);
            future.whenComplete(new BiConsumerDispatcher(caseTask, 28));
            return UnitType.a;
        } catch (Exception e) {
            completableFuture.completeExceptionally(ProtocolUtil.toProtocolError(e));
            // Cleanup runs under the same lock as the permission check. With no pattern stored,
            // doneFuture is completed directly; otherwise the stored Disposable is closed.
            synchronized (obj3) {
                if (regexPattern.pattern == null) {
                    completableFuture2.complete(UnitType.a);
                } else {
                    ((Disposable) regexPattern.pattern).close();
                }
            }
            return UnitType.a;
        }
    }
}
