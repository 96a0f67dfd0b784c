/*
 * Releases the memory of direct ByteBuffers through a cleaner method that is found once, when the
 * class loads, by probing a one-byte direct buffer inside a privileged action. write invokes that
 * method with the Unsafe instance as receiver. It calls it directly when no security manager is
 * installed, and otherwise inside a privileged action that returns any failure so it can be
 * rethrown.
 */
package unnamed;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.AccessController;

import sun.misc.Unsafe;

public final class DirectBufferCleaner2 implements ByteBufferSink {
    /**
     * Null when Unsafe is unavailable or when the lookup action returned a Throwable; either
     * outcome is logged at debug level.
     */
    public static final Method cleanerMethod;

    static {
        Tag log = LoggerFactory3.getLogger(DirectBufferCleaner2.class.getName());
        Unsafe unsafe = Constants.UNSAFE;
        Throwable cause;
        Method method;
        if (unsafe != null) {
            // Probes a direct buffer; the action yields either the cleaner method or the failure.
            ByteBuffer probe = ByteBuffer.allocateDirect(1);
            // The same action class serves both steps: kind 2 here yields a Method or a Throwable,
            // and kind 3 in write yields an Exception or null.
            Object result = AccessController.doPrivileged(new CleanerLookupAction(2, probe));
            if (result instanceof Throwable) {
                method = null;
                cause = (Throwable)result;
            } else {
                method = (Method)result;
                cause = null;
            }
        } else {
            method = null;
            cause = new UnsupportedOperationException("sun.misc.Unsafe unavailable");
        }

        if (cause == null) {
            log.debug("java.nio.ByteBuffer.cleaner(): available");
        } else {
            log.debug("java.nio.ByteBuffer.cleaner(): unavailable", cause);
        }

        cleanerMethod = method;
    }

    @Override
    public final void write(ByteBuffer bb) {
        if (System.getSecurityManager() == null) {
            try {
                // The Unsafe instance is the receiver and the buffer is the only argument, so the
                // method found by the lookup is called on Unsafe.
                cleanerMethod.invoke(Constants.UNSAFE, bb);
                return;
            } catch (Throwable throwable) {
                Constants.rethrow(throwable);
                return;
            }
        }

        // Under a security manager the cleaner runs in a privileged action that returns its failure, if any.
        Exception error = (Exception)AccessController.doPrivileged(new CleanerLookupAction(3, bb));
        if (error != null) {
            Constants.rethrow(error);
        }

    }
}
