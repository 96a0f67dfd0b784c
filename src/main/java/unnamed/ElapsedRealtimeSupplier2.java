/*
 * Supplies milliseconds since boot, including time spent asleep, boxed as a Long. The shared
 * instance also carries reflective-call metadata naming the SystemClock method it wraps.
 */
package unnamed;

import android.os.SystemClock;

public final class ElapsedRealtimeSupplier2 extends ReflectiveCall implements Task {
    public static final ElapsedRealtimeSupplier2 INSTANCE = new ElapsedRealtimeSupplier2(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J");

    public ElapsedRealtimeSupplier2(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
