/*
 * Schedules queued stream writes against a connection window held in a TreeCache. enqueue appends
 * an operation to a stream's NodeLimit queue, or merges it into the last one, and adjusts the
 * stream's pending size. flushQueue repeatedly hands the connection window to WindowDistributor
 * from the tree root. writeStream drains one stream's queue within the bytes it was granted. The
 * state field holds a NanoTimeSupplier2, a TreeCache or a String depending on the constructor, and
 * each method casts it to the type it needs, so calling a method on the wrong kind of instance
 * throws ClassCastException.
 */
package unnamed;

import java.util.ArrayDeque;

public class FlowController {
    /** The key of the per-stream flow state. */
    public static final StateKey STATE_KEY = new StateKey("flowState");
    public final Object state;
    public boolean armed;
    public long deadline;

    public FlowController() {
        state = NanoTimeSupplier2.INSTANCE;
        armed = true;
        // The deadline is the supplier's current reading plus 10,000,000,000.
        deadline = ((Number) ((NanoTimeSupplier2) state).get()).longValue() + 10_000_000_000L;
    }

    public synchronized boolean isValid() {
        if (!armed) {
            return false;
        }

        long now = ((Number) ((NanoTimeSupplier2) state).get()).longValue();
        // Comparing the difference with zero, rather than comparing now < deadline, stays correct
        // when the counter wraps past Long.MAX_VALUE. This is the usual rule for System.nanoTime
        // values.
        return now - deadline < 0;
    }

    public void reset() throws HintedException {
    }

    /** The flow state the stream keeps in this controller's tree cache. */
    public NodeLimit state(ActiveStream stream) {
        return ((TreeCache) state).getNode(stream);
    }

    /**
     * An empty queue takes the operation and grows the stream's pending size by its whole
     * priority. Otherwise the last operation may absorb the new one, and only its growth is added:
     * for example, 500 before and 800 after adds 300.
     */
    public void enqueue(NodeLimit commModel, AbstractPaddedOperation op)
            throws HintedException {
        ArrayDeque<AbstractPaddedOperation> stream = commModel.queue;
        AbstractPaddedOperation lastOp = stream.peekLast();
        if (lastOp == null) {
            stream.offer(op);
            commModel.adjustWindow(op.getPriority(), true);
            return;
        }

        int oldPriority = lastOp.getPriority();
        boolean merged = lastOp.conflictsWith(op);
        if (merged) {
            commModel.adjustWindow(lastOp.getPriority() - oldPriority, true);
        } else {
            stream.offer(op);
            commModel.adjustWindow(op.getPriority(), true);
        }
    }

    public void writeBytes(NodeLimit commModel, int bytes) throws HintedException {
        commModel.consume(bytes);
    }

    /**
     * Every active stream is visited with the change in window; for example, going from 65535 to
     * 100000 passes +34465. Only a grown window on a pinned table triggers a flush.
     */
    public void updateWindowSize(int nextLimit) throws HintedException {
        ArgChecks.checkPositiveOrZero(nextLimit, "newWindowSize");
        TreeCache table = (TreeCache) state;
        int deltaWindowSize = nextLimit - table.maxSize;
        table.maxSize = nextLimit;
        table.store.forEachActive(new JsonCursor(this, deltaWindowSize, 3));
        if (deltaWindowSize <= 0) {
            return;
        }
        if (table.isPinned()) {
            flushQueue();
        }
    }

    public boolean canSend(NodeLimit commModel) {
        return hasWindow() && commModel.window > commModel.threshold && !commModel.finished;
    }

    public boolean hasWindow() {
        TreeCache connection = (TreeCache) state;
        return connection.limit.windowSize - deadline > 0 &&
               connection.isPinned();
    }

    public void cleanup(NodeLimit commModel) {
    }

    public void setAvailable(NodeLimit commModel, int available) {
        commModel.window = available;
    }

    /** A stream has closed: the frames still queued for it fail, and its state is cleaned up. */
    public void prune(Object node) {
        NodeLimit state = (NodeLimit) node;
        state.fail(ErrorCode3.CLOSED, null);
        cleanup(state);
    }

    /**
     * Writes one stream's queued operations until the queue is empty, the stream is finished, or
     * no bytes are allowed while the head still has work. Each step's limit is the least of the
     * grant, the stream window and the connection window.
     */
    public void writeStream(int availableWindow, StreamHandle commonKey) {
        TreeCache table = (TreeCache) state;
        NodeLimit flowHandle = table.getNode(commonKey);
        TreeCache node = flowHandle.owner;
        ArrayDeque<AbstractPaddedOperation> queue = flowHandle.queue;
        int originalWindow = availableWindow;
        Throwable cause = null;
        try {
            flowHandle.writing = true;
            while (!flowHandle.finished) {
                AbstractPaddedOperation op = queue.peek();
                if (op == null) {
                    break;
                }
                int maxBytes = Math.min(availableWindow,
                                        Math.min(flowHandle.window, node.limit.windowSize));
                // An operation whose priority is already zero still runs with a zero window. This
                // lets an empty final frame go out without any window.
                if (maxBytes <= 0 && op.getPriority() > 0) {
                    break;
                }

                int statusBeforeWrite = op.getPriority();
                try {
                    op.applyPadding(node.context, Math.max(0, maxBytes));
                    if (op.getPriority() == 0) {
                        // Operazione completata: esce dalla coda.
                        queue.remove();
                        if (op.enabled) {
                            LifecycleManager connection = op.parent.lifecycle;
                            StreamHandle listener = op.listener;
                            WritePromise promise = op.promise;
                            int ordinal = ((AbstractStream) listener).state.ordinal();
                            // Listener states with ordinal 3 or 4 are closed directly on the
                            // listener. Every other state goes through the lifecycle, which closes
                            // the local side with the operation's promise.
                            if (ordinal != 3 && ordinal != 4) {
                                connection.closeLocalSide(listener, promise);
                            } else {
                                listener.close();
                            }
                        }
                    }
                } finally {
                    // This runs in finally, so a failing write still subtracts what the operation
                    // consumed before it threw. For example, a priority of 500 before and 200
                    // after takes 300 from the window.
                    availableWindow -= statusBeforeWrite - op.getPriority();
                }
            }
        } catch (Throwable t) {
            // Any exception marks the stream finished, which ends the loop. After the counts are
            // settled, the remaining queue is failed with INTERNAL_ERROR and that exception.
            flowHandle.finished = true;
            cause = t;
        } finally {
            flowHandle.writing = false;
            int bytesWritten = originalWindow - availableWindow;
            // The stream's pending size shrinks by the bytes written, and the total is reported
            // even when the loop ended with an exception.
            flowHandle.adjustWindow(-bytesWritten, false);
            flowHandle.notifyWritten(bytesWritten);

            if (flowHandle.finished) {
                flowHandle.fail(ErrorCode3.INTERNAL_ERROR, cause);
            }
        }
    }

    public void flushQueue() throws HintedException {
        TreeCache t = (TreeCache) state;
        // Evita di rientrare mentre un flush e' gia' in corso.
        if (armed) {
            return;
        }
        armed = true;
        try {
            int availableWindow = t.computeLimit();
            Node node;
            do {
                node = t.index.root;
                if (node.count == 0) {
                    break;
                }
                int oldCount;
                do {
                    oldCount = node.count;
                    // The inner loop keeps distributing while the root still counts streams and
                    // either window is left or the last pass changed the count. The outer loop
                    // recomputes the window and continues only while the channel is writable.
                    availableWindow -= WindowDistributor.distribute(availableWindow, this, node);
                } while (node.count != 0 && (availableWindow > 0 || oldCount != node.count));
            } while (node.count != 0 && (availableWindow = t.computeLimit()) > 0 &&
                     ((Connection3) t.context).pipeline.channel.isWritable());
        } finally {
            armed = false;
        }
    }

    public FlowController(long deadline, String state) {
        this.state = state;
        this.deadline = deadline;
    }

    public FlowController(TreeCache table) {
        this.state = table;
    }
}
