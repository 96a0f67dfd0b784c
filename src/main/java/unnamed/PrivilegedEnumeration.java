package unnamed;

import java.net.NetworkInterface;
import java.security.PrivilegedAction;

/**
 * Reads a network interface's addresses inside AccessController.doPrivileged.
 */
public final class PrivilegedEnumeration implements PrivilegedAction {
    public final int kind;
    public final NetworkInterface networkInterface;

    public PrivilegedEnumeration(int kind, NetworkInterface networkInterface) {
        this.kind = kind;
        this.networkInterface = networkInterface;
    }

    @Override
    public final Object run() {
        return networkInterface.getInetAddresses();
    }
}
