package unnamed;

import android.os.Debug;

/**
 * Runs one step of a session or vault operation and reports its timing: when it started and
 * ended, the thread's CPU time where the platform measures it, and whether it completed. A step
 * that throws is reported as not completed, and the error goes on to the caller.
 */
public final class StepTimer {
    public final Object reporter;

    public StepTimer(B1TimingReporter reporter) {
        this.reporter = reporter;
    }

    public StepTimer(MessageHandler handler) {
        this.reporter = handler;
    }

    public final Object timedCallWithContext(RecoveryStep step, EvidenceAction action, OfferStage command, Task body) {
        long started = System.nanoTime();
        long cpuStarted = Debug.threadCpuTimeNanos();
        boolean completed = false;
        try {
            Object result = body.invoke();
            completed = true;
            return result;
        } finally {
            ((B1TimingReporter) this.reporter).reportTiming(new B1TimingEvent(step, action, command, started, System.nanoTime(), cpuSince(cpuStarted), completed));
        }
    }

    public final Object timedCall(VaultStep step, Task body) {
        long started = System.nanoTime();
        long cpuStarted = Debug.threadCpuTimeNanos();
        boolean completed = false;
        try {
            Object result = body.invoke();
            completed = true;
            return result;
        } finally {
            ((MessageHandler) this.reporter).onMessage(new AccountTimingEvent(step, started, System.nanoTime(), cpuSince(cpuStarted), completed));
        }
    }

    /** Null where the platform does not measure thread CPU time (it answers -1). */
    private static Long cpuSince(long cpuStarted) {
        long cpuEnded = Debug.threadCpuTimeNanos();
        return cpuStarted < 0L || cpuEnded < 0L ? null : cpuEnded - cpuStarted;
    }
}
