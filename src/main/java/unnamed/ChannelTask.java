/*
 * Runnable that performs one of three channel-teardown steps, selected by kind. The IOException
 * constructor fixes kind 2, which hands the error and flag to the sink. The other constructor
 * takes kind 0 or 1; both fire channelInactive when the flag is set, then channelUnregistered, and
 * then complete the promise.
 */
package unnamed;

import java.io.IOException;

public final class ChannelTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final boolean flag;

    public ChannelTask(IoErrorSink sink, IOException e, boolean z) {
        this.kind = 2;
        this.target = sink;
        this.payload = e;
        this.flag = z;
    }

    public ChannelTask(ChannelOps ops, boolean z, OutboundPromise promise, int i) {
        this.kind = i;
        this.target = ops;
        this.flag = z;
        this.payload = promise;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                OutboundPromise promise = (OutboundPromise) this.payload;
                ChannelHandle d = ((ChannelUnsafe) this.target).owner;
                boolean z = this.flag;
                // Deregistration failures are only logged, so the pipeline events and the promise
                // completion in finally still run.
                try {
                    d.doDeregister();
                } catch (Throwable th) {
                    ChannelHandle.logger.warn("Unexpected exception occurred while deregistering a channel.", th);
                } finally {
                    if (z) {
                        Connection3 head = d.pipeline.head;
                        EventLoop loop = (EventLoop) head.executor();
                        // Inactive must fire on the head context's event loop; from another thread
                        // it is queued as a kind-4 flush task instead.
                        if (loop.inEventLoop()) {
                            head.invokeChannelInactive();
                        } else {
                            loop.execute(new ContextFlushTask(head, 4));
                        }
                    }
                    // Clearing the flag before firing keeps a repeated run from firing
                    // channelUnregistered a second time.
                    if (ChannelHandle.registeredFlag(d)) {
                        ChannelHandle.setRegisteredFlag(d, false);
                        Connection3.invokeChannelUnregistered(d.pipeline.head);
                    }
                    ChannelUnsafe.safeSetSuccess(promise);
                }
                return;
            // Same as kind 0 but without deregistering; here the target is the pipeline whose
            // channel is being torn down.
            case 1:
                Object owner = this.target;
                boolean z2 = this.flag;
                OutboundPromise promise2 = (OutboundPromise) this.payload;
                ChannelHandle h = (ChannelHandle) ((ChannelPipeline) owner).channel;
                if (z2) {
                    Connection3 n = h.pipeline.head;
                    EventLoop s = (EventLoop) n.executor();
                    if (s.inEventLoop()) {
                        n.invokeChannelInactive();
                    } else {
                        s.execute(new ContextFlushTask(n, 4));
                    }
                }
                if (ChannelHandle.registeredFlag(h)) {
                    ChannelHandle.setRegisteredFlag(h, false);
                    Connection3.invokeChannelUnregistered(h.pipeline.head);
                }
                // A void promise is left alone, and a promise already completed elsewhere only
                // produces a warning.
                if (!(promise2 instanceof VoidChannelPromise) && !promise2.trySuccess()) {
                    ChannelHandle.logger.warn("{} Failed to mark a promise as success because it is done already: {}", promise2.channel(), promise2);
                    return;
                }
                return;
            default:
                ((IoErrorSink) this.target).onIoError((IOException) this.payload, this.flag);
                return;
        }
    }
}
