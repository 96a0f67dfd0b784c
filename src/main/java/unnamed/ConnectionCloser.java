/*
 * Runs one of three cleanup steps on a relay client, chosen by mode. Mode 0 releases one opening
 * slot and lets queued work proceed. Mode 1 closes open pending handles and revokes streams whose
 * lease no longer holds. Any other mode shuts the client down: every waiting future, queued
 * request, stream, handle and slot is failed or closed with a CLOSED error.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class ConnectionCloser implements Runnable {
    /**
     * Selects the cleanup step: 0, 1, or anything else for full shutdown.
     */
    public final int mode;
    public final RelayClient owner;

    public ConnectionCloser(RelayClient ce, int i) {
        this.mode = i;
        this.owner = ce;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // One opening has finished, so the count drops before the queue is drained, which
                // lets the drain start another.
                this.owner.activeOpenings--;
                this.owner.drainQueue();
                return;
            case 1:
                RelayClient client = this.owner;
                // Handles already closed are skipped, so close is called at most once per handle
                // here.
                Iterator it = client.pendingHandles.iterator();
                while (it.hasNext()) {
                    ChannelHandle handle = (ChannelHandle) it.next();
                    if (!handle.isClosed()) {
                        handle.close();
                    }
                }
                RelayClient client2 = this.owner;
                // Iterates over a list copy of the stream values, not the live map.
                Iterator it2 = ListUtil.toList(client2.streamsByKey.values()).iterator();
                while (it2.hasNext()) {
                    PendingRequest3 r1 = (PendingRequest3) it2.next();
                    // A stream is kept only when its lease is not released and its check returns
                    // true; a released lease is always revoked.
                    if (!r1.request.released.get()) {
                        Object result;
                        try {
                            result = r1.request.clock.invoke();
                        } catch (Throwable e) {
                            // a failing check counts as not granted
                            result = Boolean.FALSE;
                        }
                        if ((Boolean) result) {
                            continue;
                        }
                    }
                    // Reached when the lease is released or its check fails.
                    client2.failHandle(r1, ConnectionErrorCode.REVOKED);
                }
                return;
            default:
                RelayClient client3 = this.owner;
                Iterator it3 = client3.pendingFutures.iterator();
                while (it3.hasNext()) {
                    ((CompletableFuture) it3.next()).completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
                }
                RelayClient ce = this.owner;
                PendingQueue scheduler = ce.scheduler;
                // The queue is copied, then cleared and its count reset before any future is
                // failed, so the scheduler is already empty when completion callbacks run.
                ArrayDeque queue = scheduler.queue;
                List pending = ListUtil.toList(queue);
                queue.clear();
                scheduler.pendingCount = 0;
                for (PendingRequest2 r3 : (List<PendingRequest2>) pending) {
                    r3.completion.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
                }
                RelayClient client4 = this.owner;
                Iterator it4 = ListUtil.toList(client4.streamsByKey.values()).iterator();
                while (it4.hasNext()) {
                    PendingRequest3 r4 = (PendingRequest3) it4.next();
                    // Each stream is failed with CLOSED first and then removed from the client.
                    client4.failHandle(r4, ConnectionErrorCode.CLOSED);
                    client4.removeHandle(r4);
                }
                RelayClient client5 = this.owner;
                // Closes every pending handle without the closed check used in mode 1, iterating
                // over a copy.
                Iterator it5 = ListUtil.toArrayList(client5.pendingHandles).iterator();
                while (it5.hasNext()) {
                    ((ChannelHandle) it5.next()).close();
                }
                // Slots and active handles are handled together: each future fails with CLOSED and
                // any attached handle is closed.
                Iterator it6 = ListUtil.concat((List) ByteArrays.toArrayList(client5.slots), client5.activeHandles).iterator();
                while (it6.hasNext()) {
                    FutureSlot futureSlot = (FutureSlot) it6.next();
                    futureSlot.future.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
                    ChannelHandle handle2 = futureSlot.pendingState;
                    if (handle2 != null) {
                        handle2.close();
                    }
                }
                return;
        }
    }
}
