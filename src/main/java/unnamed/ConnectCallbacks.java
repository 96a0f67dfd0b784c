package unnamed;

/** Callbacks of a connection attempt. */
public interface ConnectCallbacks {
    void onConnected();

    void onError(Throwable cause);
}
