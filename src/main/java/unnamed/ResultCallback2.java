package unnamed;

/**
 * Callback receiving a {@link StreamRef}.
 */
public interface ResultCallback2 {
    void onResult(StreamRef streamConnection);
}
