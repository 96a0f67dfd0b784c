package unnamed;

import android.os.SystemClock;

public final class ElapsedRealtimeSupplier extends ReflectiveCall implements Supplier {
    /**
     * Shared instance. Each get() reads SystemClock.elapsedRealtime() again, returned as a boxed
     * Long.
     */
    public static final ElapsedRealtimeSupplier ELAPSED_REALTIME =
            new ElapsedRealtimeSupplier(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J");

    @Override
    public final Object get() {
        return SystemClock.elapsedRealtime();
    }

    public ElapsedRealtimeSupplier(int receiver, Class<?> owner, String name, String signature) {
        super(receiver, owner, name, signature);
    }
}
