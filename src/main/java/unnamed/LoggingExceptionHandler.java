/*
 * Logs any uncaught exception at error level through WorkerThreads.LOG, together with the name of
 * the thread that raised it.
 */
package unnamed;

public final class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        WorkerThreads.LOG.error("An exception has been raised by {}", thread.getName(), th);
    }
}
