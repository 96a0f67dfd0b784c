package unnamed;

/**
 * A live table binding as the binding checks read it: the table handle it is bound to and the
 * name of the channel it was bound under. It is ready while the handle is open.
 */
public final class LiveBinding {
    public final LiveTableHandle handle;
    public final String channelName;

    public LiveBinding(LiveTableHandle handle, String channelName) {
        this.handle = handle;
        this.channelName = channelName;
    }

    public final boolean isReady() {
        return this.handle.isOpen();
    }

    public final boolean matches(String channelName) {
        return this.channelName.equals(channelName);
    }
}
