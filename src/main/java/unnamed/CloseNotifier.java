/*
 * On each frame, checks whether the owner has a close listener set and no active local or pending
 * streams. If so, it takes that listener and calls it once with the session's active connection.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class CloseNotifier extends EventHandler {
    public final PooledChannelHolder owner;
    public final Channel4 session;

    public CloseNotifier(PooledChannelHolder owner, Channel4 crypto) {
        this.owner = owner;
        this.session = crypto;
    }

    @Override
    public final void onFrame(Session session) {
        Connection3 connection = (Connection3) this.session;
        Callback3 connection2 = connection.activeConnection();
        PooledChannelHolder closeable = this.owner;
        if (closeable.closeListener != null) {
            // Once a listener is set, the open and held-back streams of the owner are counted.
            PooledChannelHolder channel2 = closeable;
            // Notify only once no streams remain open.
            if (channel2.encoder.connection().localEndpoint.activeStreams == 0 && channel2.pendingStreams() == 0) {
                CompletionListener listener = closeable.closeListener;
                // The listener is cleared before it is called, so a later frame, including one
                // during the call, cannot fire it twice.
                closeable.closeListener = null;
                try {
                    listener.onComplete(connection2);
                } catch (Exception exception) {
                    // Any exception from the listener surfaces as an unchecked
                    // IllegalStateException, with the original as its cause.
                    throw new IllegalStateException("Close listener threw an unexpected exception",
                            exception);
                }
            }
        }
    }
}
