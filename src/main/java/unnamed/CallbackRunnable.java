package unnamed;

/**
 * Tells a gift-media callback, on the main thread, that no media comes: mode 0 after the entry was
 * removed, mode 1 when the table moved on before the media was ready. The callback gets null.
 */
public final class CallbackRunnable implements Runnable {
    public final Transform callback;
    public final int mode;

    public CallbackRunnable(Transform callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void run() {
        this.callback.invoke(null);
    }
}
