package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Decompiled runnables of a timed operation (TimedFuture), picked by mode. Mode 19 is the timeout:
 * it ends the operation with TIMEOUT (a finished one stays as it is). Mode 20 runs the operation
 * on the work thread, which becomes the owner that a cancel or timeout interrupts, ends the timed
 * future with its result or failure, and then frees the context for the next operation.
 */
public final class TimeoutRunnable implements Runnable {
    public final int mode;
    public final TimedFuture timed;
    public final Transform operation;

    public TimeoutRunnable(int mode, TimedFuture timed) {
        this(timed, null, mode);
    }

    public TimeoutRunnable(TimedFuture timed, Transform operation, int mode) {
        this.mode = mode;
        this.timed = timed;
        this.operation = operation;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 19:
                TimedFuture.finish(this.timed, null, new ReadException(LockFailure.TIMEOUT), 1);
                return;
            case 20:
                synchronized (this.timed.lock) {
                    this.timed.owner = Thread.currentThread();
                }
                try {
                    this.timed.checkCancelled();
                    // The operation gets its cancellation check and the registry of its cancel hooks.
                    Object value = this.operation.invoke(new TransportPair(
                            new ReflectiveAction(0, this.timed, TimedFuture.class, "checkCancelled", "checkCancelled()V", 10),
                            new ConvertingFunction(1, this.timed, TimedFuture.class, "onCancel", "onCancel(Lkotlin/jvm/functions/Function0;)V", 2)));
                    TimedFuture.finish(this.timed, value, null, 0);
                } catch (Throwable failure) {
                    TimedFuture.finish(this.timed, null, failure, 0);
                } finally {
                    synchronized (this.timed.lock) {
                        this.timed.owner = null;
                    }
                    // A cancel or timeout may have interrupted this thread; the flag is not
                    // carried into the next task of the pool.
                    Thread.interrupted();
                    ((AtomicBoolean) this.timed.context.cache).set(false);
                }
                return;
            default:
                throw new IllegalStateException("TimeoutRunnable mode " + this.mode);
        }
    }
}
