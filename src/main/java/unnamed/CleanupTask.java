/*
 * A single Transform whose arity field picks one of four actions on a DraraNexRelayClient. It can
 * remove a connection from pendingRequests, remove a subscription, or close a pair event and then
 * the client. The fourth action returns a future tied to the client's session. That future is
 * already completed when there is no session holder. Otherwise it comes from the session client's
 * whenReady, or is completed by a RefreshTask queued on the client's executor.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CleanupTask implements Transform {
    public final int arity;
    public final DraraNexRelayClient relayClient;

    public CleanupTask(DraraNexRelayClient relayClient, int i) {
        this.arity = i;
        this.relayClient = relayClient;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.arity;
        Unit unit = Unit.INSTANCE;
        DraraNexRelayClient draraNexRelayClient = this.relayClient;
        // Case 1 ignores obj; the other cases cast it to the type they act on, so a wrong type
        // throws ClassCastException.
        switch (i) {
            case 0: {
                RelayConnection connection = (RelayConnection) obj;
                draraNexRelayClient.pendingRequests.remove(connection);
                return unit;
            }
            case 1: {
                SessionHolder holder = draraNexRelayClient.holder;
                CompletableFuture completableFuture;
                if (holder != null) {
                    RelayClient relayClient = holder.client;
                    AtomicBoolean running = relayClient.running;
                    // While the client isn't running, the result is simply its whenReady future;
                    // only a running client gets a refresh queued.
                    if (!running.get()) {
                        completableFuture = relayClient.whenReady();
                    } else {
                        completableFuture = new CompletableFuture<>();
                        try {
                            MessageChannel executor = relayClient.executor;
                            // The new future goes to the RefreshTask, which is left to complete
                            // it.
                            RefreshTask refreshTask = new RefreshTask(relayClient, completableFuture, 24);
                            ((SerialExecutor) executor).execute(refreshTask);
                        } catch (RejectedExecutionException e) {
                            // Checking running again tells a client that stopped between the check
                            // and the submit apart from a live one. For a stopped client, the
                            // future is chained to whenReady through a FutureCompleter2. For a
                            // running one, the rejection is passed to the caller.
                            if (!running.get()) {
                                CompletableFuture ready = relayClient.whenReady();
                                FutureCompleter2 completer = new FutureCompleter2(completableFuture, 3);
                                ready.whenComplete(new BiConsumerDispatcher(completer, 29));
                            } else {
                                completableFuture.completeExceptionally(e);
                            }
                        }
                    }
                } else {
                    // With no session holder there is nothing to wait for, so the caller gets an
                    // already completed future.
                    completableFuture = CompletableFuture.completedFuture(unit);
                }
                return completableFuture;
            }
            case 2: {
                RelaySubscription subscription = (RelaySubscription) obj;
                draraNexRelayClient.subscriptions.remove(subscription);
                return unit;
            }
            default: {
                RelayNotifyPairEvent pairEvent = (RelayNotifyPairEvent) obj;
                // The event is closed before the client.
                pairEvent.close();
                draraNexRelayClient.close();
                return unit;
            }
        }
    }
}
