package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Decompiled factory lambdas picked by mode:
 * 8 the write check that always lets a store write or send go on (true);
 * 13 the TaskContext that document reads run in (one reading thread, one timeout thread, callbacks
 * on the main thread, System.nanoTime for deadlines);
 * 14 the started HandlerThread that serves PDF file descriptors;
 * 20 a monotonic clock in milliseconds (SystemClock.elapsedRealtime), for relay time sync;
 * 22 a fresh random token for each recovery document write.
 */
public final class MonotonicClock2 implements Task {
    public final int mode;

    public MonotonicClock2(int mode) {
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        switch (this.mode) {
            case 8:
                return Boolean.TRUE;
            case 13: {
                Handler main = new Handler(Looper.getMainLooper());
                return new TaskContext(Executors.newSingleThreadExecutor(), new ScheduledThreadPoolExecutor(1), new RequestAction(2, main), MonotonicClock.INSTANCE);
            }
            case 14: {
                HandlerThread thread = new HandlerThread("draranex-pdf");
                thread.start();
                return thread;
            }
            case 20:
                return SystemClock.elapsedRealtime();
            case 22:
                // A fresh random token naming one recovery document write.
                return java.util.UUID.randomUUID().toString();
            default:
                throw new UnsupportedOperationException("MonotonicClock2 mode " + this.mode);
        }
    }
}
