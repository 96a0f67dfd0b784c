package unnamed;

/**
 * Whether a TLS server name is an IP address literal rather than a host name.
 */
public final class HostChecks {
    private HostChecks() {
    }

    public static boolean matchesHostLiteral(int start, int end, String name) {
        if (AddressChecks.isIpv4(start, end, name)) {
            return true;
        }
        String part = name.substring(start, end);
        return part.indexOf(':') >= 0 && AddressChecks.isIpv6(part);
    }
}
