/*
 * Binds a pending route, a routed channel and a secure coordinator into one session whose teardown
 * runs once. The constructor registers callbacks with the coordinator and installs its dispatcher.
 * A session counts as active only while not closed, its route is valid and the route still points
 * back at it. close and reconnect ask the channel to close the route's ticket. closeResource
 * releases the connection, the coordinator and at most one attached resource. attachResource
 * stores that resource, or releases it at once if the session is already closed.
 */
package unnamed;

import android.content.res.TypedArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ManagedSession implements AutoCloseable {
    /**
     * Read and cleared only while holding lock.
     */
    public Connection activeConnection;
    public final RoutedChannel builder;
    public boolean connected;
    public final PendingRoute descriptor;
    public final SecureCoordinator host;
    public long lastUsed;
    public final AtomicInteger refCount = new AtomicInteger();
    /**
     * Holds at most one attached resource; swapped under this object's monitor.
     */
    public volatile AutoCloseable resource;
    /**
     * Flips to true once, in closeResource; attachResource checks it to decide between storing and
     * releasing.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * One of the conditions isSharedAndReady requires.
     */
    public final AtomicBoolean ready = new AtomicBoolean(false);
    public final Object lock = new Object();
    public volatile Task cache = new NoopSupplier(10);

    public ManagedSession(RoutedChannel returnType, PendingRoute pendingRoute, SecureCoordinator secureCoordinator) {
        this.builder = returnType;
        this.descriptor = pendingRoute;
        this.host = secureCoordinator;
        // Registers three callbacks with the coordinator; the third also gets the channel. The
        // dispatcher is installed only after this call.
        secureCoordinator.handshake(new SecretClearer(this, 0), new SecretClearer(this, 1), new ClosingCallback(returnType, this, 0));
        secureCoordinator.dispatcher = new DispatchingFunction(1, this);
    }

    /**
     * Closes the ticket at once when inactive; otherwise refreshes the host first and closes only
     * if the refresh left the session inactive.
     */
    public final void reconnect() {
        if (!isActive()) {
            this.builder.closeTicket(this.descriptor, true, this.descriptor.isDurable());
        } else {
            this.host.refresh();
            if (!isActive()) {
                this.builder.closeTicket(this.descriptor, true, this.descriptor.isDurable());
            }
        }
    }

    @Override
    public final void close() {
        PendingRoute pendingRoute = this.descriptor;
        // The route's durability is passed through so the channel can treat it accordingly.
        this.builder.closeTicket(pendingRoute, true, pendingRoute.isDurable());
    }

    public final boolean isActive() {
        // A session the route no longer points to counts as inactive even before it is closed.
        return !this.closed.get() && this.descriptor.isValid() && this.descriptor.session == this;
    }

    public final void closeResource() {
        try {
            // compareAndSet lets only the first caller tear down; later or concurrent calls skip
            // everything.
            if (this.closed.compareAndSet(false, true)) {
                synchronized (this.lock) {
                    Connection connection = this.activeConnection;
                    if (connection != null) {
                        connection.close();
                    }
                    this.activeConnection = null;
                    this.connected = false;
                }
                this.host.close();
                AutoCloseable autoCloseable;
                // closed is already true here, so a concurrent attachResource either stored its
                // resource before this swap and it is released below, or it sees closed and
                // releases the resource itself.
                synchronized (this) {
                    autoCloseable = this.resource;
                    this.resource = null;
                }
                if (autoCloseable != null) {
                    if (autoCloseable instanceof AutoCloseable) {
                        autoCloseable.close();
                    } else if (autoCloseable instanceof ExecutorService) {
                        ExecutorService executorService = (ExecutorService) autoCloseable;
                        if (executorService != ForkJoinPool.commonPool()) {
                            boolean interrupted = false;
                            boolean isTerminated = executorService.isTerminated();
                            if (!isTerminated) {
                                executorService.shutdown();
                                while (!isTerminated) {
                                    try {
                                        isTerminated = executorService.awaitTermination(1, TimeUnit.DAYS);
                                    } catch (InterruptedException e) {
                                        if (!interrupted) {
                                            executorService.shutdownNow();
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
                    }
                }
            }
        } catch (Throwable thrown) {
            // An exception from close() propagates unwrapped; closed stays true, so calling again
            // does nothing.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Accepts one resource while open; attaching a second throws IllegalStateException. The check
     * and store share this object's monitor with closeResource's swap.
     */
    public final void attachResource(AutoCloseable autoCloseable) {
        try {
            synchronized (this) {
                if (!this.closed.get()) {
                    if (this.resource != null) {
                        throw new IllegalStateException("Check failed.");
                    }
                    this.resource = autoCloseable;
                    return;
                }
            }
            // Already closed: release the resource right away.
            if (autoCloseable instanceof AutoCloseable) {
                // The session is closed, so the resource is released here instead of being stored
                // where nothing would release it.
                autoCloseable.close();
            } else if (autoCloseable instanceof ExecutorService) {
                ExecutorService executorService = (ExecutorService) autoCloseable;
                if (executorService != ForkJoinPool.commonPool()) {
                    boolean isTerminated = executorService.isTerminated();
                    if (!isTerminated) {
                        executorService.shutdown();
                        boolean interrupted = false;
                        while (!isTerminated) {
                            try {
                                isTerminated = executorService.awaitTermination(1, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    executorService.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else {
                if (!(autoCloseable instanceof TypedArray)) {
                    ThrowHelpers.throwIllegalArgument();
                    return;
                }
                ((TypedArray) autoCloseable).recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** True while the host holds a ready, active key for this session's peer. */
    public final boolean hasKey() {
        return this.host.findSession(this.descriptor.peerName) != null;
    }

    /** Drops the keys the host holds; the links stay until a new key is stored. */
    public final void reset() {
        this.host.reset();
    }

    public final boolean isSharedAndReady() {
        // All must hold: the session is active, the ready flag is set, and the host's link for
        // this peer exists and is ready and active; a missing link gives false.
        if (isActive() && this.ready.get()) {
            SecureCoordinator secureCoordinator = this.host;
            String peerName = this.descriptor.peerName;
            // Looks up the host's peer link by this session's peer name.
            PeerLink peerLink = (PeerLink) secureCoordinator.peers.get(peerName);
            if (peerLink != null && peerLink.ready && peerLink.isActive()) {
                return true;
            }
        }
        return false;
    }

    // Rethrows checked exceptions from close() without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged; the return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
