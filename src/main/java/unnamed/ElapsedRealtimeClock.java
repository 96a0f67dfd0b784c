/*
 * A Task singleton whose read call returns SystemClock.elapsedRealtime, boxed as a Long of
 * milliseconds since boot. It is described as a zero-argument method reference.
 */
package unnamed;

import android.os.SystemClock;

public final class ElapsedRealtimeClock extends MethodReference implements Task {
    public static final ElapsedRealtimeClock INSTANCE = new ElapsedRealtimeClock(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J");

    @Override
    public final Object read() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }

    public ElapsedRealtimeClock(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }
}
