package unnamed;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Literal address checks of relay endpoints, which name their host by IP literal: a dotted IPv4
 * quad within [start, end), or an IPv6 literal. Neither check ever asks DNS.
 */
public final class AddressUtils {
    /** The IPv4 wildcard address 0.0.0.0. */
    public static final Inet4Address ANY_IPV4;

    static {
        try {
            ANY_IPV4 = (Inet4Address) InetAddress.getByAddress(new byte[4]);
        } catch (UnknownHostException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private AddressUtils() {
    }

    /** Whether text[start, end) is four decimal octets 0..255 without leading zeros. */
    public static boolean isDomainName(int start, int end, String text) {
        String[] parts = text.substring(start, end).split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || (part.length() > 1 && part.charAt(0) == '0')) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (part.charAt(i) < '0' || part.charAt(i) > '9') {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /** Whether the text, made only of hex digits and colons, is an IPv6 literal. */
    public static boolean isIpv6Literal(String text) {
        if (!text.matches("[0-9a-fA-F:]{2,39}") || text.indexOf(':') < 0) {
            return false;
        }
        try {
            return InetAddress.getByName(text) instanceof Inet6Address;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
