package unnamed;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.PrivilegedAction;

/**
 * Privileged steps of freeing direct buffers through Unsafe.invokeCleaner. Mode 2 looks the method
 * up and tries it on the probe buffer, giving the method or the failure; mode 3 frees the buffer,
 * giving null or the failure.
 */
public final class CleanerLookupAction implements PrivilegedAction<Object> {
    public final int mode;
    public final ByteBuffer buffer;

    public CleanerLookupAction(int mode, ByteBuffer buffer) {
        this.mode = mode;
        this.buffer = buffer;
    }

    @Override
    public Object run() {
        try {
            if (mode == 2) {
                Method method = Constants.UNSAFE.getClass().getDeclaredMethod("invokeCleaner", ByteBuffer.class);
                method.invoke(Constants.UNSAFE, buffer);
                return method;
            }
            DirectBufferCleaner2.cleanerMethod.invoke(Constants.UNSAFE, buffer);
            return null;
        } catch (Throwable t) {
            return t;
        }
    }
}
