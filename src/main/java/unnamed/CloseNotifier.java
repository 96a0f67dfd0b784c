package unnamed;

import java.util.LinkedHashSet;

public final class CloseNotifier extends EventHandler {
    public final CloseOwner owner;
    public final Channel4 session;

    public CloseNotifier(CloseOwner owner, Channel4 crypto) {
        this.owner = owner;
        this.session = crypto;
    }

    @Override
    public final void onFrame(Session session) {
        Connection3 connection = (Connection3) this.session;
        Connection connection2 = connection.activeConnection();
        CloseOwner closeable = this.owner;
        if (closeable.noteFactory != null) {
            // Once a listener is set, the owner must be a PendingSession or this cast fails.
            PendingSession channel2 = (PendingSession) closeable;
            // Notify only once no streams remain open.
            if (((LinkedHashSet) channel2.registry.state().streams.active).size() == 0 && channel2.openCount == 0) {
                CompletionListener listener = closeable.noteFactory;
                // Cleared before the call, so the listener fires at most once, even if it throws.
                closeable.noteFactory = null;
                try {
                    listener.onComplete(connection2);
                } catch (Exception exception) {
                    // Any exception from the listener, checked or not, is rethrown unchecked with
                    // the original as cause.
                    throw new IllegalStateException("Close listener threw an unexpected exception",
                            exception);
                }
            }
        }
    }
}
