/*
 * Exposes Android's SystemClock.elapsedRealtime as a callable reference whose get returns the
 * milliseconds since boot, boxed as a Long, through one shared instance.
 */
package unnamed;

import android.os.SystemClock;

public final class ElapsedRealtimeClock3 extends CallableReference implements Task {

    public static final ElapsedRealtimeClock3 ELAPSED_REALTIME;

    @Override
    public final Object get() {
        return SystemClock.elapsedRealtime();
    }

    static {
         // Arity 0 and the descriptor "()J" describe a method with no arguments that returns a
         // long.
         ELAPSED_REALTIME = new ElapsedRealtimeClock3(0, SystemClock.class, "elapsedRealtime","elapsedRealtime()J");
    }


    public ElapsedRealtimeClock3(int arity, Class owner, String name, String sig) {
        super(arity, owner, name,  sig);
    }

}
