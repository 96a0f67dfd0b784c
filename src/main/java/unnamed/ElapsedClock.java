package unnamed;

import android.os.SystemClock;

/**
 * Clocks for deadlines: INSTANCE reads System.nanoTime, ELAPSED_REALTIME reads the milliseconds
 * since boot.
 */
public final class ElapsedClock implements Task {
    public static final ElapsedClock INSTANCE = new ElapsedClock(0);
    public static final ElapsedClock ELAPSED_REALTIME = new ElapsedClock(1);

    private final int mode;

    private ElapsedClock(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        return this.mode == 0 ? Long.valueOf(System.nanoTime()) : Long.valueOf(SystemClock.elapsedRealtime());
    }
}
