/*
 * Wraps a Runnable or Callable as a RunnableFuture on top of Renderer and reuses the task field as
 * a state marker. Once the task succeeds, fails or is cancelled, the field is replaced by one of
 * three shared SwitchRunnable sentinels. setValue, setException and isDone2 throw, and complete
 * and completeExceptionally return false, so results arrive only through run, succeedWith or
 * failWith, which call the superclass versions. Equality and hashing use identity, so separate
 * tasks stay distinct.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

public class CancellableTask2 extends Renderer implements RunnableFuture {

    public static final SwitchRunnable COMPLETED_STATE = new SwitchRunnable(11, "COMPLETED");

    public static final SwitchRunnable CANCELLED_STATE = new SwitchRunnable(11, "CANCELLED");

    public static final SwitchRunnable FAILED_STATE = new SwitchRunnable(11, "FAILED");

    public Object task;

    public CancellableTask2(ExecutorHandle executorHandle, Runnable runnable) {
        super(executorHandle);
        this.task = runnable;
    }

    @Override
    public final Completion setException(Throwable th) {
        throw new IllegalStateException();
    }

    @Override
    public final Completion setValue(Object obj) {
        throw new IllegalStateException();
    }

    @Override
    public StringBuilder appendDescription() {
        StringBuilder appendDescription = super.appendDescription();
        // Replaces the last character of the superclass description with a comma, then appends the
        // task and closes with ')'; this assumes the superclass text is non-empty.
        appendDescription.setCharAt(appendDescription.length() - 1, ',');
        return appendDescription.append(" task: ").append(this.task).append(')');
    }

    public final Object callTask() throws Exception {
        Object obj = this.task;
        if (obj instanceof Callable) {
            // A Callable yields its own result; a Runnable yields null.
            return ((Callable) obj).call();
        }
        ((Runnable) obj).run();
        return null;
    }

    public final void failWith(Throwable th) {
        super.setException(th);
        // From here on the description shows the FAILED sentinel instead of the wrapped task.
        this.task = FAILED_STATE;
    }

    public final void succeedWith(Object obj) {
        super.setValue(obj);
        this.task = COMPLETED_STATE;
    }

    public final boolean checkCompleted() {
        return super.isDone2();
    }

    @Override
    public boolean cancel(boolean z) {
        boolean cancel = super.cancel(z);
        if (cancel) {
            this.task = CANCELLED_STATE;
        }
        return cancel;
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public final boolean complete(Object obj) {
        return false;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public final boolean isDone2() {
        throw new IllegalStateException();
    }

    @Override
    public final boolean completeExceptionally(Throwable th) {
        return false;
    }

    @Override
    public void run() {
        try {
            // The task runs only when the superclass isDone2 reports true; otherwise run does
            // nothing.
            if (super.isDone2()) {
                succeedWith(callTask());
            }
        } catch (Throwable th) {
            // Any Throwable from the task, including errors, is recorded on the superclass and
            // marks the task FAILED.
            super.setException(th);
            this.task = FAILED_STATE;
        }
    }

    public CancellableTask2(ExecutorHandle executorHandle, Callable callable) {
        super(executorHandle);
        this.task = callable;
    }

    /**
     * This constructor leaves task null, so callTask throws NullPointerException unless task is
     * assigned first.
     */
    public CancellableTask2(ThreadMatcher matcher) {
        super(matcher);
    }
}
