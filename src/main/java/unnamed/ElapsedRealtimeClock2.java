/*
 * A shared FunctionRef for SystemClock.elapsedRealtime that, run as a Task, returns milliseconds
 * since boot, including deep sleep, boxed as a Long.
 */
package unnamed;

import android.os.SystemClock;

public final class ElapsedRealtimeClock2 extends FunctionRef implements Task {

    public static final ElapsedRealtimeClock2 INSTANCE = new ElapsedRealtimeClock2(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J");

    public ElapsedRealtimeClock2(int i, Class cls, String str, String str2) {
        super(i, cls, str, str2);
    }

    @Override
    public final Object execute() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
