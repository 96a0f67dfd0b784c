package unnamed;

/** Completes promises that may be done already, logging a result that could not be set when a logger is given. */
public final class PromiseUtil {
    private PromiseUtil() {
    }

    public static void notifySuccess(PromiseHandle promise, Object result, Logger2 logger) {
        if (!promise.trySuccess(result) && logger != null) {
            Throwable err = promise.cause();
            if (err == null) {
                logger.warnWithArg(promise, "Failed to mark a promise as success because it has succeeded already: {}");
            } else {
                logger.warnWithCause("Failed to mark a promise as success because it has failed already: {}, unnotified cause:", promise, err);
            }
        }
    }

    public static void notifyFailure(PromiseHandle promise, Throwable cause, Logger2 logger) {
        if (!promise.tryFailure(cause) && logger != null) {
            Throwable err = promise.cause();
            if (err == null) {
                logger.warnWithCause("Failed to mark a promise as failure because it has succeeded already: {}", promise, cause);
            } else {
                logger.warnWithCause("Failed to mark a promise as failure because it has failed already: {}, unnotified cause:", promise, cause);
            }
        }
    }
}
