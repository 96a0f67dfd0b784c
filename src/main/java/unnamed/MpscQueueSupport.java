/*
 * Decides once, at class load, whether the chunked MPSC queue can be used. It is available only if
 * unsafe access exists and the privileged probe returns non-null, and the result is logged at
 * debug level.
 */
package unnamed;

import java.security.AccessController;

public abstract class MpscQueueSupport {
    public static boolean available;

    static {
        Object isAvailable = Constants2.hasUnsafe() ? AccessController.doPrivileged(new PlatformProbe(3)) : null;
        if (isAvailable == null) {
            Constants2.logger.debug("org.jctools-core.MpscChunkedArrayQueue: unavailable");
            available = false;
        } else {
            Constants2.logger.debug("org.jctools-core.MpscChunkedArrayQueue: available");
            available = true;
        }
    }
}
