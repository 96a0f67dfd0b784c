package unnamed;

/**
 * A listener of a connection's streams. Only onFrame must be implemented. Every other callback
 * does nothing by default: onActive, onClosed and onRemoved follow a stream through the active
 * streams and the stream map.
 */
public abstract class EventHandler {
    public abstract void onFrame(Session session);

    public void onActive(AbstractStream stream) {
    }

    public void onClosed(AbstractStream stream) {
    }

    public void onRemoved(AbstractStream stream) {
    }

    public void onSettings(StreamHandle streamHandle) {
    }

    public void onPing(AbstractStream stream) {
    }

    public void onGoAway(AbstractStream stream) {
    }

    public void onReset(AbstractStream stream) {
    }

    public void onEvent(int type, long id, AbstractByteBuf byteBuf) {
    }
}
