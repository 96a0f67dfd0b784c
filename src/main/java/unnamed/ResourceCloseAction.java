/*
 * Runs one lease step for a RelayLeaseScope. Given a SecureVault, it builds a SessionTask from the
 * stored session settings, computes a resource from it and hands that resource to the scope's
 * lease state. The lease state's lock guards the closed and released flags. They are checked
 * before computing and again before storing, so if the lease is closed in between, this method
 * disposes of the new resource instead of storing it. Any throwable is rethrown unchecked.
 */
package unnamed;

import android.content.res.TypedArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.draranex.app.DraraNexApplication;

public final class ResourceCloseAction implements Action2 {
    public final RelayLeaseScope scope;
    public final SessionMode handler;
    public final String tag;
    public final long sessionId;
    public final DraraNexApplication application;
    public final String label;
    public final long deadline;

    public ResourceCloseAction(long j, long j2, SessionMode sessionMode, RelayLeaseScope relayLeaseScope, String str, String str2, DraraNexApplication draraNexApplication) {
        this.scope = relayLeaseScope;
        this.handler = sessionMode;
        this.tag = str;
        this.sessionId = j;
        this.application = draraNexApplication;
        this.label = str2;
        this.deadline = j2;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            RelayLeaseScope relayLeaseScope = this.scope;
            SessionMode sessionMode = this.handler;
            String str = this.tag;
            long j = this.sessionId;
            DraraNexApplication draraNexApplication = this.application;
            String str2 = this.label;
            long j2 = this.deadline;
            // The argument must be a SecureVault; the getClass call below throws
            // NullPointerException when it is null.
            SecureVault secureVault = (SecureVault) obj;
            int i = DraraNexApplication.DEFAULT_FLAGS;
            secureVault.getClass();
            SessionTask sessionTask = new SessionTask(secureVault, sessionMode, str, j, draraNexApplication, str2, j2);
            CancellableResource cancellableResource = relayLeaseScope.leaseState;
            synchronized (cancellableResource.lock) {
                // A lease that is already closed gets no resource, and the call returns Unit
                // without computing anything.
                if (cancellableResource.closed) {
                    return Unit.INSTANCE;
                }
                // A lease can be claimed only once: a second call on an open lease finds released
                // set and throws IllegalStateException.
                if (!(!cancellableResource.released)) {
                    throw new IllegalStateException("Check failed.");
                }
                cancellableResource.released = true;
            }
            AutoCloseable autoCloseable;
            try {
                autoCloseable = (AutoCloseable) sessionTask.compute();
            } catch (Throwable th) {
                // A failed compute is reported to the lease state through fail before the
                // throwable propagates.
                cancellableResource.fail(th);
                throw th;
            }
            boolean z;
            synchronized (cancellableResource.lock) {
                // closed may have been set while compute ran outside the lock; in that case this
                // method keeps ownership of the new resource.
                if (cancellableResource.closed) {
                    z = false;
                } else {
                    cancellableResource.resource = autoCloseable;
                    z = true;
                }
            }
            // A stored resource is signalled by completing the future outside the lock. Otherwise
            // the resource is disposed of by runtime type: close for AutoCloseable, shutdown and
            // wait for executors other than the common pool, recycle for TypedArray, and
            // throwIllegalArgument for anything else.
            if (z) {
                cancellableResource.future.complete(Unit.INSTANCE);
            } else if (autoCloseable instanceof AutoCloseable) {
                autoCloseable.close();
            } else if (autoCloseable instanceof ExecutorService) {
                ExecutorService executor = (ExecutorService) autoCloseable;
                if (executor != ForkJoinPool.commonPool()) {
                    boolean terminated = executor.isTerminated();
                    if (!terminated) {
                        boolean interrupted = false;
                        executor.shutdown();
                        while (!terminated) {
                            try {
                                terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                // Only the first interrupt triggers shutdownNow; the thread's
                                // interrupt flag is restored after termination.
                                if (!interrupted) {
                                    executor.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else if (autoCloseable instanceof TypedArray) {
                ((TypedArray) autoCloseable).recycle();
            } else {
                ThrowHelpers.throwIllegalArgument();
                return null;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Checked exceptions from compute or close leave through sneakyThrow without being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
