package unnamed;

/**
 * Checks of the recovery inbox jobs: a failed requirement rejects the operation with its status,
 * and isRetryable tells an attempt that may be tried again from one that ends the run.
 */
public final class ResilientScheduler {
    private ResilientScheduler() {
    }

    public static void require(boolean condition, SyncStatus status) {
        if (!condition) {
            throw new RecoveryOperationRejectedException(status);
        }
    }

    /**
     * Interrupts, errors and rejections that mean the session or its store is gone (STALE,
     * CLOSED, STORAGE) end the run; any other failure counts as one failed attempt.
     */
    public static boolean isRetryable(Throwable failure) {
        if (failure instanceof InterruptedException || failure instanceof Error) {
            return false;
        }
        if (failure instanceof RecoveryOperationRejectedException) {
            SyncStatus status = ((RecoveryOperationRejectedException) failure).operation;
            return status != SyncStatus.STALE && status != SyncStatus.CLOSED && status != SyncStatus.STORAGE;
        }
        return true;
    }
}
