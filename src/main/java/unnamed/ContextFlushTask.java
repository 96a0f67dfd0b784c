package unnamed;

/**
 * A handler context's step handed to its executor. Mode 3 drains the context's pending output; the
 * other modes run one event on the context: 0 registered, 1 unregistered, 2 active, 4 inactive,
 * 5 exception caught, 6 user event, 7 read, 8 read complete, 9 writability changed, 10 write (with
 * promise), 11 flush, 12 read request; 13 fires writability changed through the context's own
 * executor. argument is the event's cause, event or message.
 */
public final class ContextFlushTask implements Runnable {
    public final Connection3 connection;
    public final int mode;
    public final Object argument;
    public final OutboundPromise promise;

    public ContextFlushTask(Connection3 connection, int mode) {
        this(connection, null, null, mode);
    }

    public ContextFlushTask(Connection3 connection, Object argument, OutboundPromise promise, int mode) {
        this.connection = connection;
        this.mode = mode;
        this.argument = argument;
        this.promise = promise;
    }

    @Override
    public final void run() {
        Connection3 ctx = this.connection;
        switch (this.mode) {
            case 0:
                ctx.invokeChannelRegistered();
                return;
            case 1:
                ctx.invokeChannelUnregistered();
                return;
            case 2:
                ctx.invokeChannelActive();
                return;
            case 3:
                ctx.drainPending();
                return;
            case 4:
                ctx.invokeChannelInactive();
                return;
            case 5:
                ctx.invokeExceptionCaught((Throwable) this.argument);
                return;
            case 6:
                ctx.invokeUserEventTriggered(this.argument);
                return;
            case 7:
                ctx.invokeChannelRead(this.argument);
                return;
            case 8:
                ctx.invokeChannelReadComplete();
                return;
            case 9:
                ctx.invokeChannelWritabilityChanged();
                return;
            case 10:
                ctx.invokeWrite(this.argument, this.promise);
                return;
            case 11:
                ctx.invokeFlush();
                return;
            case 12:
                ctx.invokeRead();
                return;
            case 13:
                Connection3.invokeChannelWritabilityChanged(ctx);
                return;
            default:
                throw new IllegalStateException("No context step for mode " + this.mode);
        }
    }
}
