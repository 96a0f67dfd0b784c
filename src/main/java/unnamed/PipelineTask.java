/*
 * Runs one of two pipeline jobs chosen by the constructor. Mode 0 calls a TaskDispatcher's
 * dispatch with the wrap flag. Mode 1 runs the delegated task from a Constants context's
 * pendingTask and then makes sure the follow-up happens on the connection's event loop. Errors go
 * to the context's exception handlers, wrapped in BaseWrappedException when wrapExceptions is set,
 * with the connection's fireError as the last resort.
 */
package unnamed;

import java.util.concurrent.RejectedExecutionException;

public final class PipelineTask implements Runnable {
    public final Object context;
    public final boolean wrapExceptions;

    public final int mode;

    /**
     * Posts a Resumer in mode 1 only when called from off the event loop; on the loop itself it
     * does nothing.
     */
    public void resubmitOnEventLoop() {

        EventExecutorRef eventLoop = ((Connection3) Constants.contextOf(((Constants) this.context))).eventLoop();
        if (eventLoop.inEventLoop()) {
        } else {
            eventLoop.execute(new Resumer(this, 1));
        }
    }

    /**
     * An exception that is already a BaseWrappedException is passed through unchanged, so it is
     * never wrapped twice. If the handler itself throws, that error goes to fireError.
     */
    public void fireExceptionCaught( Throwable cause) {
        Constants ctx = (Constants) this.context;
        try {
            Throwable toSend;
            if (this.wrapExceptions && !(cause instanceof BaseWrappedException)) {
                toSend = new BaseWrappedException(cause);
            } else {
                toSend = cause;
            }

            ctx.exceptionCaught(Constants.contextOf(ctx), toSend);
        } catch (Throwable error) {

            ((Connection3) Constants.contextOf(((Constants) ctx))).fireError(error);
        }
    }

    /**
     * With wrapping on, the cause goes to handleUnwrapError and any error it throws is reported;
     * otherwise the context is marked failed and a flush is forced.
     */
    public void handleTaskError(Throwable cause) {
        Constants ctx = (Constants) this.context;
        if (this.wrapExceptions) {
            try {
                ctx.handleUnwrapError(Constants.contextOf(ctx), cause);
                return;
            } catch (Throwable error) {
                this.fireExceptionCaught(error);
                return;
            }
        }
        ctx.setFailure(Constants.contextOf(ctx), cause, true, true, false);
        ctx.forceFlush(Constants.contextOf(ctx));
    }

    /**
     * finishRead runs on both paths; in the failure path the finally makes it run even if
     * reporting the exception throws.
     */
    public void deliverRead() {
        Constants ctx = (Constants) this.context;
        try {
            ctx.channelRead(Constants.contextOf(ctx), BufferUtil.emptyBuffer);
        } catch (final Throwable t) {
            try {
                this.fireExceptionCaught(t);
            } finally {
                ctx.finishRead(Constants.contextOf(ctx));
            }
            return;
        }
        ctx.finishRead(Constants.contextOf(ctx));
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ((TaskDispatcher) this.context).dispatch(this.wrapExceptions);
                break;
            }
            case 1: {
                Constants ctx = (Constants) this.context;
                try {
                    Runnable task = ctx.pendingTask.getDelegatedTask();
                    // Resubmission happens only after a delegated task has actually run.
                    if (task != null) {
                        task.run();
                        this.resubmitOnEventLoop();
                    }
                } catch (Throwable t) {
                    // On the loop, the flag and the report happen directly. Off the loop, the
                    // report is posted as an ExceptionTask, and if the loop rejects it the flag is
                    // set here and the error goes to fireError.
                    SerialExecutor executor = (SerialExecutor) ((Connection3) Constants.contextOf(ctx)).eventLoop();
                    if (executor.isInEventLoop()) {
                        ctx.setFlag(128);
                        this.fireExceptionCaught(t);
                    } else {
                        try {
                            executor.execute(new ExceptionTask(this, t, 9));
                        } catch (RejectedExecutionException ignore) {
                            ctx.setFlag(128);
                            ((Connection3) Constants.contextOf(ctx)).fireError(t);
                        }
                    }
                }
            }
        }
    }

    public PipelineTask(TaskDispatcher context, boolean wrapExceptions) {
        this.mode = 0;
        this.context = context;
        this.wrapExceptions = wrapExceptions;
    }

    public PipelineTask(Constants context, boolean wrapExceptions) {
        this.mode = 1;
        this.context = context;
        new Resumer(this, 0);
        this.wrapExceptions = wrapExceptions;
    }
}
