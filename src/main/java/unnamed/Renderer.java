package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

/**
 * A settable future: it completes once, with a value or a cause, and then runs its listeners in
 * the order they were added; a listener added later runs at once. A null value is stored as the
 * COMPLETED marker. isDone2() makes it uncancellable.
 */
public class Renderer extends AbstractPendingResult implements Completion {
    public static final Object COMPLETED = new String("SUCCESS");
    public static final StackTraceElement[] emptyStackTrace = new StackTraceElement[0];
    private static final Object UNCANCELLABLE = new Object();

    private static final class Failure {
        final Throwable cause;

        Failure(Throwable cause) {
            this.cause = cause;
        }
    }

    /** The executor that owns this future; listeners are run in the thread that completes it. */
    public final Object executor;
    private volatile Object result;
    private List<CompletionListener> listeners;
    private int waiters;

    public Renderer() {
        this.executor = null;
    }

    public Renderer(ExecutorHandle executor) {
        this.executor = executor;
    }

    public Renderer(ThreadMatcher executor) {
        this.executor = executor;
    }

    // Completing.

    public Completion setValue(Object value) {
        if (setResult0(value == null ? COMPLETED : value)) {
            return this;
        }
        throw new IllegalStateException("complete already: " + this);
    }

    public Completion setException(Throwable cause) {
        if (setResult0(new Failure(checkCause(cause)))) {
            return this;
        }
        throw new IllegalStateException("complete already: " + this, cause);
    }

    public Completion setResult(Object value) {
        return setValue(value);
    }

    public Completion fail(Throwable cause) {
        return setException(cause);
    }

    public Completion succeed(Object value) {
        return setValue(value);
    }

    public Completion setSuccess() {
        return setValue(null);
    }

    public Completion setFailure(Throwable cause) {
        return setException(cause);
    }

    public boolean trySuccess(Object value) {
        return setResult0(value == null ? COMPLETED : value);
    }

    public boolean trySuccess() {
        return trySuccess(null);
    }

    public boolean tryFailure(Throwable cause) {
        return setResult0(new Failure(checkCause(cause)));
    }

    @Override
    public boolean complete(Object value) {
        return trySuccess(value);
    }

    @Override
    public boolean completeExceptionally(Throwable cause) {
        return tryFailure(cause);
    }

    public final boolean onResolved(Object value) {
        return trySuccess(value);
    }

    public final boolean onFailure(Throwable cause) {
        return tryFailure(cause);
    }

    /** Makes the future uncancellable; false when it was cancelled already. */
    public boolean isDone2() {
        return uncancellable0();
    }

    public boolean setUncancellable() {
        return uncancellable0();
    }

    private boolean uncancellable0() {
        synchronized (this) {
            Object r = this.result;
            if (r == null) {
                this.result = UNCANCELLABLE;
                return true;
            }
            return r == UNCANCELLABLE || !isCancelled0(r);
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return setResult0(new Failure(new CancellationException()));
    }

    private static Throwable checkCause(Throwable cause) {
        if (cause == null) {
            throw new NullPointerException("cause");
        }
        return cause;
    }

    private boolean setResult0(Object value) {
        List<CompletionListener> toNotify;
        synchronized (this) {
            Object r = this.result;
            boolean cancelling = value instanceof Failure && ((Failure) value).cause instanceof CancellationException;
            if (r != null && (r != UNCANCELLABLE || cancelling)) {
                return false;
            }
            this.result = value;
            if (this.waiters > 0) {
                notifyAll();
            }
            toNotify = this.listeners;
            this.listeners = null;
        }
        if (toNotify != null) {
            for (CompletionListener listener : toNotify) {
                notifyListener(listener);
            }
        }
        return true;
    }

    private void notifyListener(CompletionListener listener) {
        try {
            listener.onComplete(this);
        } catch (Throwable t) {
            LoggerFactory3.getLogger(Renderer.class.getName())
                .warn("An exception was thrown by " + listener.getClass().getName() + ".onComplete()", t);
        }
    }

    // Listeners.

    /** addListener under the name the connection cleanup hooks use. */
    public ResultFuture add(CompletionListener listener) {
        return addListener(listener);
    }

    @Override
    public ResultFuture addListener(CompletionListener listener) {
        synchronized (this) {
            if (!isDone0(this.result)) {
                if (this.listeners == null) {
                    this.listeners = new ArrayList<>(2);
                }
                this.listeners.add(listener);
                return this;
            }
        }
        notifyListener(listener);
        return this;
    }

    public final ResultFuture register(CompletionListener listener) {
        return addListener(listener);
    }

    @Override
    public Completion attach(CompletionListener listener) {
        addListener(listener);
        return this;
    }

    @Override
    public ResultFuture removeListener(CompletionListener listener) {
        synchronized (this) {
            if (this.listeners != null) {
                this.listeners.remove(listener);
            }
        }
        return this;
    }

    // State.

    private static boolean isDone0(Object r) {
        return r != null && r != UNCANCELLABLE;
    }

    private static boolean isCancelled0(Object r) {
        return r instanceof Failure && ((Failure) r).cause instanceof CancellationException;
    }

    @Override
    public boolean isDone() {
        return isDone0(this.result);
    }

    @Override
    public boolean isCancelled() {
        return isCancelled0(this.result);
    }

    @Override
    public boolean isSuccess() {
        Object r = this.result;
        return r != null && r != UNCANCELLABLE && !(r instanceof Failure);
    }

    public final boolean isSucceeded() {
        return isSuccess();
    }

    public boolean isCancellable() {
        return this.result == null;
    }

    @Override
    public Throwable cause() {
        Object r = this.result;
        return r instanceof Failure ? ((Failure) r).cause : null;
    }

    @Override
    public Object getNow() {
        Object r = this.result;
        if (r instanceof Failure || r == COMPLETED || r == UNCANCELLABLE) {
            return null;
        }
        return r;
    }

    // Waiting.

    @Override
    public ResultFuture await() throws InterruptedException {
        if (isDone()) {
            return this;
        }
        if (Thread.interrupted()) {
            throw new InterruptedException(toString());
        }
        synchronized (this) {
            while (!isDone()) {
                this.waiters++;
                try {
                    wait();
                } finally {
                    this.waiters--;
                }
            }
        }
        return this;
    }

    @Override
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        if (isDone()) {
            return true;
        }
        if (Thread.interrupted()) {
            throw new InterruptedException(toString());
        }
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (!isDone()) {
                long left = deadline - System.nanoTime();
                if (left <= 0) {
                    return isDone();
                }
                this.waiters++;
                try {
                    TimeUnit.NANOSECONDS.timedWait(this, left);
                } finally {
                    this.waiters--;
                }
            }
        }
        return true;
    }

    // Description.

    public StringBuilder appendDescription() {
        StringBuilder buf = new StringBuilder(64)
            .append(ClassNames.simpleName(this))
            .append('@')
            .append(Integer.toHexString(hashCode()));
        Object r = this.result;
        if (r instanceof Failure) {
            buf.append("(failure: ").append(((Failure) r).cause).append(')');
        } else if (r == COMPLETED) {
            buf.append("(success)");
        } else if (r == null || r == UNCANCELLABLE) {
            buf.append("(incomplete)");
        } else {
            buf.append("(success: ").append(r).append(')');
        }
        return buf;
    }

    @Override
    public String toString() {
        return appendDescription().toString();
    }
}
