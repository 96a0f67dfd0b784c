/*
 * Runs one of four close actions chosen by mode, with target and owner cast to whatever that mode
 * needs. Mode 0 closes a closeable or shuts down an executor, then has the recovery document
 * manager refresh. Mode 1 drops a listener from the manager. Mode 2 resets a one-time key holder
 * once per shared flag, and any other mode decrements a holder's counter at most once.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ResourceCloser implements AutoCloseable {
    public final int mode;
    public final Object target;
    public final Object owner;

    @Override
    public final void close() {
        int mode = this.mode;
        int interrupted = 0;
        switch (mode) {
            case 0: {
                Object resource = this.target;
                RecoveryDocumentManager manager = (RecoveryDocumentManager) this.owner;
                // Checked exceptions from close are wrapped in IllegalStateException, and
                // unchecked ones pass through; either way the refresh below is skipped.
                if (resource instanceof AutoCloseable) {
                    try {
                        ((AutoCloseable) resource).close();
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                } else if (resource instanceof ExecutorService) {
                    ExecutorService service = (ExecutorService) resource;
                    // The common pool is never shut down; it falls through to the refresh
                    // untouched.
                    if (service != ForkJoinPool.commonPool()) {
                        boolean terminated = service.isTerminated();
                        if (!terminated) {
                            service.shutdown();
                            // Waits in one-day slices until termination; the first interrupt
                            // switches to shutdownNow, later ones are ignored, and the thread's
                            // interrupt flag is restored once the wait ends.
                            while (!terminated) {
                                try {
                                    terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                                } catch (InterruptedException ignored) {
                                    if (interrupted == 0) {
                                        service.shutdownNow();
                                        interrupted = 1;
                                    }
                                }
                            }
                            if (interrupted != 0) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                } else {
                    // Any other target type is rejected, and no refresh is scheduled.
                    ThrowHelpers.throwIllegalArgument();
                    return;
                }
                manager.scheduleRefresh();
                manager.scheduler.execute(new RefreshTask(manager, 1));
                return;
            }
            case 1: {
                RecoveryDocumentManager manager = (RecoveryDocumentManager) this.owner;
                ReflectiveAction listener = (ReflectiveAction) this.target;
                manager.listeners.remove(listener);
                return;
            }
            case 2: {
                OneTimeKeyHolder onceKey = (OneTimeKeyHolder) this.target;
                BooleanHolder closed = (BooleanHolder) this.owner;
                synchronized (onceKey) {
                    // The flag is read and set under the key's lock, so of several closes sharing
                    // one holder only the first bumps the generation; addExact throws
                    // ArithmeticException instead of wrapping at Long.MAX_VALUE.
                    if (!closed.flag) {
                        closed.flag = true;
                        onceKey.generation = Math.addExact(onceKey.generation, 1L);
                        onceKey.consumed = false;
                        onceKey.open = true;
                    }
                }
                return;
            }
            default: {
                AtomicBoolean released = (AtomicBoolean) this.target;
                DualHolder holder = (DualHolder) this.owner;
                // compareAndSet lets only the first close decrement the counter, however often
                // close is called.
                if (released.compareAndSet(false, true)) {
                    ((AtomicInteger) holder.second).decrementAndGet();
                }
            }
        }
    }

    /**
     * Shortcut for mode 1, listener removal.
     */
    public ResourceCloser(RecoveryDocumentManager manager, ReflectiveAction listener) {
        this.mode = 1;
        this.owner = manager;
        this.target = listener;
    }

    public ResourceCloser(Object target, Object owner, int mode) {
        this.mode = mode;
        this.target = target;
        this.owner = owner;
    }
}
