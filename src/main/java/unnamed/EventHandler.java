package unnamed;

/**
 * Only onFrame must be implemented. Every other callback does nothing by default.
 */
public abstract class EventHandler {
    public abstract void onFrame(StreamHandle streamHandle);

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
