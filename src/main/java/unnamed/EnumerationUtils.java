/*
 * Returns a NetworkInterface's addresses, fetched inside a privileged action, and never returns
 * null.
 */
package unnamed;

import java.net.NetworkInterface;
import java.security.AccessController;
import java.util.Collections;
import java.util.Enumeration;

public abstract class EnumerationUtils {

    public static final Enumeration EMPTY = Collections.enumeration(Collections.emptyList());


    public static Enumeration getInterfaceAddresses(NetworkInterface networkInterface) {
        Enumeration enum_ = (Enumeration) AccessController.doPrivileged(new PrivilegedEnumeration(3, networkInterface));
        // A null result from the action becomes the shared empty enumeration, so callers can
        // iterate without a null check.
        return (enum_ == null) ? EMPTY : enum_;
    }

}
