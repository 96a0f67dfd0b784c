package unnamed;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Decompiled lambdas without captures, picked by mode. Most are the hooks a caller hands in where
 * it has nothing more to do; the others answer a value:
 * <ul>
 * <li>16: the wall clock in whole seconds, as the relay service owner and the trust state read it
 * (leases, service records and trust windows are kept in seconds).</li>
 * <li>30: the wall clock in milliseconds, as the recovery kit store and the sync session read it.</li>
 * <li>9 and 28: guards and authorization checks that always allow (TRUE).</li>
 * <li>20: the retry jitter of a notification listener, a random delay of 0 to 250 ms.</li>
 * <li>29: the calling thread's CPU time in nanoseconds, as the vault's timing recorder reads it.</li>
 * <li>25 and 26: the opening class of a note request (draranex-note/1 and 2, and 3), NOTE, by
 * which the relay client queues and schedules its stream.</li>
 * <li>3 and the (store, creating) form: the step a store commit runs once its stale files are
 * deleted; the list of stale files already covers them all, so nothing is left.</li>
 * <li>5 (animation end), 8 (session change), 10 (release), 11 and 12 (failure, after the
 * message is shown), 17 (read start), 19 (done), 21 (inbox policy), 22 (already running),
 * 23 and 24 (per-request hooks of relay requests), 27 (thread start): nothing to do, Unit.</li>
 * </ul>
 */
public final class NoopSupplier implements Task, Transform, BinaryOperation, Supplier, EpochClock {
    public final int mode;

    public NoopSupplier(int mode) {
        this.mode = mode;
    }

    // The step a commit runs once the stale files are gone: the store and whether the commit
    // created it are at hand, and nothing is left to do for either.
    public NoopSupplier(EncryptedStore store, boolean creating) {
        this(-1);
    }

    @Override
    public Object get() {
        switch (this.mode) {
            case 16:
                return Long.valueOf(System.currentTimeMillis() / 1000L);
            case 30:
                return Long.valueOf(System.currentTimeMillis());
            case 9:
            case 28:
                return Boolean.TRUE;
            case 20:
                return Long.valueOf(ThreadLocalRandom.current().nextLong(0L, 251L));
            case 29:
                return android.os.Debug.threadCpuTimeNanos();
            case 25:
            case 26:
                return ContactState.NOTE;
            default:
                return Unit.INSTANCE;
        }
    }

    @Override
    public Object invoke() {
        return get();
    }

    @Override
    public Object invoke(Object value) {
        return get();
    }

    @Override
    public Object invoke(Object a, Object b) {
        return get();
    }

    @Override
    public Object now() {
        return get();
    }
}
