/*
 * Wraps a runnable so that thread-local values are cleared after it runs, whether it returns
 * normally or throws, and none leak into later work on the same thread.
 */
package unnamed;

public final class ContextRunnable implements Runnable {

    public final Runnable delegate;

    public ContextRunnable(Runnable runnable) {
        Utils.requireNonNull(runnable, "runnable");
        this.delegate = runnable;
    }

    @Override
    public final void run() {
        try {
            this.delegate.run();
        } finally {
            ThreadLocalVariable.removeCurrentThreadValues();
        }
    }
}
