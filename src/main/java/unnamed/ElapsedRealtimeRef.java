/*
 * Function reference to SystemClock.elapsedRealtime that can also run as a Task; call returns the
 * milliseconds since boot, including deep sleep, boxed as a Long.
 */
package unnamed;

import android.os.SystemClock;

public final class ElapsedRealtimeRef extends FunctionRef implements Task {

    /**
     * Shared instance with arity 0, because the referenced method takes no arguments.
     */
    public static final ElapsedRealtimeRef ELAPSED_REALTIME = new ElapsedRealtimeRef(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J");

    public ElapsedRealtimeRef(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object call() {
        return SystemClock.elapsedRealtime();
    }
}
