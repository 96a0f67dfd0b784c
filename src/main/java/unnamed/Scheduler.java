package unnamed;

/**
 * Unsigned 64-bit time arithmetic for relay replies (milliseconds since the epoch, read as u64).
 */
public final class Scheduler {
    private Scheduler() {
    }

    /**
     * Runs first, then then, each only while check still answers true; a failed check stops the
     * chain with "Check failed." before the step it guards.
     */
    public static void schedule(Task check, Task first, Task then) {
        if (!((Boolean) check.invoke()).booleanValue()) {
            throw new IllegalStateException("Check failed.");
        }
        first.invoke();
        if (!((Boolean) check.invoke()).booleanValue()) {
            throw new IllegalStateException("Check failed.");
        }
        then.invoke();
    }

    /** a + b as unsigned 64-bit numbers, held at the largest value instead of wrapping. */
    public static long saturatedAdd(long a, long b) {
        long sum = a + b;
        return Long.compareUnsigned(sum, a) < 0 ? -1L : sum;
    }

    /** The smaller of a and b as unsigned 64-bit numbers. */
    public static long minU64(long a, long b) {
        return Long.compareUnsigned(a, b) <= 0 ? a : b;
    }

    /** The TLS name of a signature scheme code. */
    public static String nameOf(int scheme) {
        return org.bouncycastle.tls.SignatureScheme.getName(scheme);
    }
}
