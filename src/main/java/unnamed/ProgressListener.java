package unnamed;

/** Told of each step of a long store operation, such as a committed revision; a one-argument callback. */
public interface ProgressListener extends Transform, MessageHandler {
    /** Each event of a wrapped vault call is handed to invoke. */
    @Override
    default void onMessage(AccountTimingEvent event) {
        invoke(event);
    }
}
