/*
 * Keeps per-stream NodeLimit writable flags in line with flow-control state and tells a
 * StreamWritabilityListener when a stream flips. Each hook that can change capacity compares a
 * freshly computed answer with the cached flag. A change on the connection-level root state
 * (context.limit) goes through updateWritability, which resets the root from hasWindow and passes
 * this handler to store.visit, which calls back handleStream per stream. A change on any other
 * state only toggles that state and notifies.
 */
package unnamed;

public final class ChannelWritabilityHandler extends FlowController implements WritabilityListener {
    public final TreeCache context;
    public final StreamWritabilityListener listener;

    public ChannelWritabilityHandler(TreeCache context, StreamWritabilityListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void reset() throws HintedException {
        TreeCache tree = this.context;
        // Work happens only when the cached root flag disagrees with isPinned(); otherwise reset
        // does nothing.
        if (tree.limit.writable != tree.isPinned()) {
            this.updateWritability();
        }
    }

    @Override
    public final void enqueue(NodeLimit state, AbstractPaddedOperation frame) throws HintedException {
        super.enqueue(state, frame);
        // A root-level change takes precedence because updateWritability rechecks streams through
        // the store visit, so the single-state check would be redundant.
        if (this.hasWindow() != this.context.limit.writable) {
            this.updateWritability();
        } else if (this.canSend(state) != state.writable) {
            this.notifyWritabilityChanged(state);
        }

    }

    @Override
    public final void writeBytes(NodeLimit state, int numBytes) throws HintedException {
        // The write is recorded first so canSend judges the updated state.
        state.recordWrite(numBytes);
        if (this.canSend(state) != state.writable) {
            // Identity comparison: only the root state object is treated as the connection-level
            // state.
            if (state == this.context.limit) {
                this.updateWritability();
            } else {
                this.notifyWritabilityChanged(state);
            }
        }

    }

    @Override
    public final void updateWindowSize(int available) throws HintedException {
        super.updateWindowSize(available);
        // When hasWindow() is false after the update, no writability refresh happens here.
        if (this.hasWindow()) {
            this.updateWritability();
        }

    }

    @Override
    public final void cleanup(NodeLimit state) {
        try {
            TreeCache tree = this.context;
            if (this.hasWindow() != tree.limit.writable) {
                this.updateWritability();
            } else if (this.canSend(state) != state.writable) {
                this.notifyWritabilityChanged(state);
            }
        } catch (HintedException e) {
            // cleanup cannot throw HintedException, so a checked failure is wrapped in an
            // unchecked one.
            throw new RuntimeException("Caught unexpected exception from checkAllWritabilityChanged", e);
        }
    }

    @Override
    public final void setAvailable(NodeLimit state, int perDependencyWindowable) {
        // The new value is stored before the check so canSend evaluates it.
        state.available = perDependencyWindowable;

        try {
            if (this.canSend(state) != state.writable) {
                if (state == this.context.limit) {
                    this.updateWritability();
                } else {
                    this.notifyWritabilityChanged(state);
                }
            }

        } catch (HintedException e) {
            throw new RuntimeException("Caught unexpected exception from window", e);
        }
    }

    @Override
    public final boolean handleStream(Session stream) {
        NodeLimit state = this.context.getNode(stream);
        if (this.canSend(state) != state.writable) {
            this.notifyWritabilityChanged(state);
        }
        // Returns true for every visited stream.
        return true;
    }

    public final void updateWritability() throws HintedException {
        NodeLimit root = this.context.limit;
        // The root flag is set before the visit, so each handleStream call compares against
        // current connection state.
        root.writable = this.hasWindow();
        this.context.store.visit(this);
    }

    public final void notifyWritabilityChanged(NodeLimit state) {
        boolean isWritable = state.writable;
        Session stream = state.stream;
        // Toggling rather than recomputing is enough because every caller first checked that
        // canSend disagrees with the flag, so the flip makes them match.
        state.writable = !isWritable;

        try {
            this.listener.writabilityChanged(stream);
        } catch (Throwable cause) {
            Logger2 log = TreeCache.LOG;
            Object[] args = new Object[3];
            args[0] = ((Connection3) this.context.owner).pipeline.channel;
            args[1] = stream;
            args[2] = cause;
            log.warn("{} Caught Throwable from listener.writabilityChanged for {}", args);
        }

    }
}
