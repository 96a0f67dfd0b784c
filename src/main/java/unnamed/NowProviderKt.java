package unnamed;

/**
 * The app-wide clock that code reads when it is handed no clock of its own: the wall clock, in
 * milliseconds since the epoch.
 */
public final class NowProviderKt {
    public static final Task CLOCK = WallClock.INSTANCE;

    private NowProviderKt() {
    }
}
