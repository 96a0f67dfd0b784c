/*
 * Decides whether a socket address is accepted. The only constructor sets mode 1, so
 * acceptsAddress returns true for any non-null address and false for null.
 */
package unnamed;

import java.net.InetSocketAddress;

public final class AddressMatcher {
    public final int mode;

    public AddressMatcher() {
        this.mode = 1;
    }

    public final boolean acceptsAddress(InetSocketAddress inetSocketAddress) {
        switch (this.mode) {
        case 0:

            return true;
        default:

            boolean matches = InetSocketAddress.class.isInstance((Object) inetSocketAddress);
            return matches;
        }
    }
}
