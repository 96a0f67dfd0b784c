package unnamed;

/**
 * Event lines of the table notice channel; they join the shared diagnostic trail.
 */
public final class EventLog {
    public static final EventLog INSTANCE = new EventLog();

    private EventLog() {
    }

    public final void write(String line) {
        DebugLog.INSTANCE.log(line);
    }

    public static String describe(Object error) {
        return DebugLog.describeError(error);
    }
}
