package unnamed;

/** Callbacks of a connection attempt. */
public interface relayed {
    void onConnected();

    void onError(Throwable cause);
}
