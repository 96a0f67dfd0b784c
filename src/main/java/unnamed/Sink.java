package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A promise completed once, with a value or a cause. Listeners run on the executor's thread, at
 * once when the promise is done already; without an executor they run on the completing thread.
 */
public class Sink implements Completion {
    public static final Logger2 TAG = LoggerFactory3.getLogger(Sink.class.getName());
    public static final Logger2 failureLogger = LoggerFactory3.getLogger(Sink.class.getName() + ".rejectedExecution");
    public static final int MAX_LISTENER_DEPTH = 8;
    private static final Object SUCCESS = new Object();

    public final EventExecutorRef executor;
    private volatile Object result;
    private Throwable cause;
    private List<CompletionListener> listeners;
    private boolean uncancellable;

    public Sink() {
        this(null);
    }

    public Sink(EventExecutorRef executor) {
        this.executor = executor;
    }

    public EventExecutorRef executor() {
        return this.executor;
    }

    /** Refuses to block on the executor's own thread, where the promise could never complete. */
    public void close() {
        EventExecutorRef e = executor();
        if (e != null && e.matches(Thread.currentThread())) {
            throw new IllegalStateException("blocking wait on the event loop: " + this);
        }
    }

    public static void notifyListener(ResultFuture future, CompletionListener listener) {
        try {
            listener.onComplete(future);
        } catch (Throwable t) {
            TAG.warn("An exception was thrown by " + listener.getClass().getName() + ".onComplete()", t);
        }
    }

    public boolean setSuccessValue(Object value) {
        return finish(value == null ? SUCCESS : value, null);
    }

    public boolean setFailureCause(Throwable failure) {
        Checks2.checkNotNull(failure, "cause");
        return finish(null, failure);
    }

    private boolean finish(Object value, Throwable failure) {
        List<CompletionListener> toNotify;
        synchronized (this) {
            if (isDone() || (uncancellable && failure instanceof CancellationException)) {
                return false;
            }
            this.cause = failure;
            this.result = failure != null ? failure : value;
            toNotify = this.listeners;
            this.listeners = null;
            notifyAll();
        }
        if (toNotify != null) {
            for (CompletionListener l : toNotify) {
                dispatch(l);
            }
        }
        return true;
    }

    private void dispatch(CompletionListener listener) {
        EventExecutorRef e = executor();
        if (e == null || e.matches(Thread.currentThread())) {
            ThreadState state = ThreadState.current();
            int depth = state.listenerDepth;
            if (depth < MAX_LISTENER_DEPTH) {
                state.listenerDepth = depth + 1;
                try {
                    notifyListener(this, listener);
                    return;
                } finally {
                    state.listenerDepth = depth;
                }
            }
        }
        try {
            (e != null ? e : EventExecutor.defaultExecutor).execute(new ActionRunnable(19, this, listener));
        } catch (Throwable t) {
            failureLogger.error("Failed to submit a listener notification task. Event loop shut down?", t);
        }
    }

    @Override
    public ResultFuture addListener(CompletionListener listener) {
        Checks2.checkNotNull(listener, "listener");
        synchronized (this) {
            if (!isDone()) {
                if (listeners == null) {
                    listeners = new ArrayList<>(2);
                }
                listeners.add(listener);
                return this;
            }
        }
        dispatch(listener);
        return this;
    }

    @Override
    public ResultFuture removeListener(CompletionListener listener) {
        synchronized (this) {
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
        return this;
    }

    @Override
    public Completion attach(CompletionListener listener) {
        addListener(listener);
        return this;
    }

    @Override
    public boolean complete(Object value) {
        return setSuccessValue(value);
    }

    @Override
    public boolean completeExceptionally(Throwable exception) {
        return setFailureCause(exception);
    }

    public boolean setUncancellable() {
        synchronized (this) {
            if (isDone()) {
                return !isCancelled();
            }
            uncancellable = true;
            return true;
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (this) {
            if (uncancellable) {
                return false;
            }
        }
        return finish(null, new CancellationException());
    }

    @Override
    public boolean isCancelled() {
        return cause instanceof CancellationException;
    }

    @Override
    public boolean isDone() {
        return result != null;
    }

    @Override
    public boolean isSuccess() {
        Object r = result;
        return r != null && cause == null;
    }

    @Override
    public Throwable cause() {
        return cause;
    }

    @Override
    public Object getNow() {
        Object r = result;
        return r == SUCCESS || cause != null ? null : r;
    }

    @Override
    public ResultFuture await() throws InterruptedException {
        if (isDone()) {
            return this;
        }
        close();
        synchronized (this) {
            while (!isDone()) {
                wait();
            }
        }
        return this;
    }

    @Override
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        if (isDone()) {
            return true;
        }
        close();
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (!isDone()) {
                long left = deadline - System.nanoTime();
                if (left <= 0) {
                    return false;
                }
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        }
        return true;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        await();
        return report();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!await(timeout, unit)) {
            throw new TimeoutException();
        }
        return report();
    }

    private Object report() throws ExecutionException {
        Throwable c = cause;
        if (c == null) {
            return getNow();
        }
        if (c instanceof CancellationException) {
            throw (CancellationException) c;
        }
        throw new ExecutionException(c);
    }

    @Override
    public String toString() {
        Object r = result;
        String state = r == null ? "incomplete" : cause != null ? "failure(" + cause + ")" : "success";
        return getClass().getSimpleName() + '@' + Integer.toHexString(hashCode()) + '(' + state + ')';
    }
}
