/*
 * Adapts a SessionKeys object to ResourceHandle, so closing this handle closes the wrapped keys.
 */
package unnamed;

public final class ChannelCloser implements ResourceHandle {
    public final SessionKeys delegate;

    public ChannelCloser(SessionKeys keys) {
        this.delegate = keys;
    }

    @Override
    public final void close() {
        this.delegate.close();
    }
}
