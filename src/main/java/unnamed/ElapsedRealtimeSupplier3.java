/*
 * Exposes SystemClock.elapsedRealtime as a Task through one shared instance, ELAPSED_REALTIME,
 * registered with zero arity and the method's JVM descriptor.
 */
package unnamed;

import android.os.SystemClock;

public final class ElapsedRealtimeSupplier3 extends MethodReferenceBase implements Task {
    public static final ElapsedRealtimeSupplier3 ELAPSED_REALTIME = new ElapsedRealtimeSupplier3(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J");

    public ElapsedRealtimeSupplier3(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object get() {
        // The long result is autoboxed to a Long to fit Object get().
        return SystemClock.elapsedRealtime();
    }
}
