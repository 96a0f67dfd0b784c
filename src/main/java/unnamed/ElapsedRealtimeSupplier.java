/*
 * Task whose get() reads SystemClock.elapsedRealtime(), milliseconds since boot, boxed as a Long
 * on every call. The shared ELAPSED_REALTIME instance passes that method's class, name and
 * signature to MethodReferenceBase.
 */
package unnamed;

import android.os.SystemClock;

public final class ElapsedRealtimeSupplier extends MethodReferenceBase implements Task {
    public static final ElapsedRealtimeSupplier ELAPSED_REALTIME = new ElapsedRealtimeSupplier(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J");

    public ElapsedRealtimeSupplier(int arity, Class type, String name, String signature) {
        super(arity, type, name, signature);
    }

    @Override
    public Object get() {
        return SystemClock.elapsedRealtime();
    }
}
