package unnamed;

import java.util.ArrayDeque;

/**
 * Receives the account vault's timing events for a timing recorder and keeps the latest 512 of
 * them, oldest dropped first.
 */
public final class Reporter implements MessageHandler {
    public static final int CAPACITY = 512;

    public final TimingRecorder recorder;
    private final ArrayDeque<AccountTimingEvent> events = new ArrayDeque<>();

    public Reporter(TimingRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onMessage(AccountTimingEvent event) {
        event.getClass();
        synchronized (recorder) {
            if (events.size() == CAPACITY) {
                events.removeFirst();
            }
            events.addLast(event);
        }
    }

}
