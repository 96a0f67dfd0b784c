package unnamed;

/**
 * The wall clock, in milliseconds since the epoch.
 */
public final class WallClock implements Task {
    public static final WallClock INSTANCE = new WallClock();

    private WallClock() {
    }

    @Override
    public Object get() {
        return System.currentTimeMillis();
    }
}
