/*
 * A singleton Task whose read returns the current SystemClock.elapsedRealtime value as a boxed
 * Long. The MethodReference details name that zero-argument method.
 */
package unnamed;

import android.os.SystemClock;

public final class ElapsedRealtimeClockAlt extends MethodReference implements Task {
    public static final ElapsedRealtimeClockAlt INSTANCE = new ElapsedRealtimeClockAlt(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J");

    @Override
    public final Object read() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }

    public ElapsedRealtimeClockAlt(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }
}
