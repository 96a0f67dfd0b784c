package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * An event loop of a group, on one thread: I shuts it down gracefully, m is its termination
 * future, B, X and Y submit tasks, O registers a stream channel and createChannel any channel.
 */
public abstract class SingleThreadEventLoop extends SerialExecutor implements ChildEventLoop, ChannelEventLoop, EventLoopService, ScheduledEventLoop, RegisteringEventLoop, MessageChannel {
    public final EventLoopPromise termination = new EventLoopPromise(GlobalEventExecutor.h0);

    public SingleThreadEventLoop(ThreadFactory threadFactory) {
        super(threadFactory);
        terminationHooks.addListener(new CompletionCallback(7, termination));
    }

    /** Whether the calling thread is this loop's own. */
    public final boolean d() {
        return isInEventLoop();
    }

    @Override
    public final EventLoopFuture m() {
        return termination;
    }

    /** Lets the queued tasks run, then stops; the quiet period and timeout are not waited for. */
    @Override
    public final EventLoopFuture I(long quietPeriod, long timeout) {
        scheduleRange(quietPeriod, timeout);
        return termination;
    }

    public final Future B(Runnable task) {
        return submit(task);
    }

    public final Future X(Runnable task, Object result) {
        return submit(task, result);
    }

    public final Future Y(Callable task) {
        return submit(task);
    }

    /** Registers channel with this loop: it runs its tasks here from now on, and its pipeline hears channelRegistered. */
    @Override
    public final Subscription createChannel(Channel channel) {
        Subscription promise = new Subscription(channel, this);
        execute(new ActionRunnable(39, this, promise));
        return promise;
    }

    /** On this loop: the channel of promise is registered here, and its pipeline hears channelRegistered. */
    public final void register(Subscription promise) {
        Channel channel = promise.channel;
        if (channel instanceof ChannelHandle) {
            ChannelHandle handle = (ChannelHandle) channel;
            handle.loop = this;
            try {
                handle.doRegister();
            } catch (Exception e) {
                promise.setFailure(e);
                return;
            }
            ChannelHandle.setRegisteredFlag(handle, true);
        }
        Connection3.invokeChannelRegistered(channel.pipeline().head);
        promise.complete(null);
    }

    /** Registers channel with this loop: it is marked registered and channelRegistered runs down its pipeline. */
    @Override
    public final DefaultStreamPromise O(Http2StreamChannel channel) {
        DefaultStreamPromise promise = channel.c();
        execute(new ActionRunnable(40, channel, promise));
        return promise;
    }

    /** On the loop: a stream channel is marked registered and channelRegistered runs down its pipeline. */
    public static void registerStream(Http2StreamChannel channel, DefaultStreamPromise promise) {
        if (channel instanceof MultiplexedStreamChannel) {
            AbstractHttp2StreamChannel.m((MultiplexedStreamChannel) channel, true);
        }
        Connection3.invokeChannelRegistered(channel.p().S);
        promise.complete(null);
    }
}
