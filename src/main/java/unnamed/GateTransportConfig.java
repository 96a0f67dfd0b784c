/*
 * Holds and validates the settings for one TLS gate connection: host, port, authority, socket
 * factory, fixed connect and response timeouts, and an optional pinned endpoint. The constructor
 * checks every rule as it builds the object. equals and hashCode cover the same seven fields, so
 * configs built from equal inputs compare and hash as equal.
 */
package unnamed;

import javax.net.ssl.SSLSocketFactory;

public final class GateTransportConfig {
    public final String host;
    public final int port;
    public final String authority;
    public final SSLSocketFactory sslSocketFactory;
    public final int connectTimeoutMs;
    public final int responseTimeoutMs;
    public final PinnedEndpoint pinnedEndpoint;

    public GateTransportConfig(String str, int i, String str2, SSLSocketFactory sSLSocketFactory, PinnedEndpoint pinnedEndpoint) {
        // A null authority throws here, before any field is set.
        str2.getClass();
        this.host = str;
        this.port = i;
        this.authority = str2;
        this.sslSocketFactory = sSLSocketFactory;
        // Timeouts are fixed at 5 s to connect and 30 s for a response; they are still checked
        // below against the 1 to 60000 ms range.
        this.connectTimeoutMs = 5000;
        this.responseTimeoutMs = 30000;
        this.pinnedEndpoint = pinnedEndpoint;
        // The host must be non-empty, at most 255 characters long, and made only of printable
        // ASCII from 0x20 to 0x7E.
        if (TextUtil.isEmpty(this.host) || this.host.length() > 255) {
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
        String str3 = this.host;
        for (int i2 = 0; i2 < str3.length(); i2++) {
            char charAt = str3.charAt(i2);
            if (charAt < ' ' || charAt > '~') {
                ErrorReporter.failRequirement("Failed requirement.");
                throw null;
            }
        }
        int i3 = this.port;
        // The port must lie in 1 to 65535.
        if (!(1 <= i3 && i3 < 65536)) {
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
        PinnedEndpoint pinnedEndpoint2 = this.pinnedEndpoint;
        // With a pinned endpoint, host, port and authority must all equal the endpoint's values;
        // without one, the authority is checked on its own instead.
        if (pinnedEndpoint2 != null) {
            if (!Objects2.equal(this.host, pinnedEndpoint2.address)) {
                ErrorReporter.failRequirement("Failed requirement.");
                throw null;
            }
            PinnedEndpoint pinnedEndpoint3 = this.pinnedEndpoint;
            if (this.port != pinnedEndpoint3.port || !Objects2.equal(this.authority, pinnedEndpoint3.authority)) {
                ErrorReporter.failRequirement("Failed requirement.");
                throw null;
            }
        } else {
            HttpMessages.validateAuthority(this.authority);
        }
        int i4 = this.connectTimeoutMs;
        if (!(1 <= i4 && i4 < 60001)) {
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
        int i5 = this.responseTimeoutMs;
        if (!(1 <= i5 && i5 < 60001)) {
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof GateTransportConfig)) {
                return false;
            }
            GateTransportConfig gateTransportConfig = (GateTransportConfig) obj;
            // The socket factory is compared with its own equals, so it must not be null.
            if (!Objects2.equal(this.host, gateTransportConfig.host) || this.port != gateTransportConfig.port || !Objects2.equal(this.authority, gateTransportConfig.authority) || !this.sslSocketFactory.equals(gateTransportConfig.sslSocketFactory) || this.connectTimeoutMs != gateTransportConfig.connectTimeoutMs || this.responseTimeoutMs != gateTransportConfig.responseTimeoutMs || !Objects2.equal(this.pinnedEndpoint, gateTransportConfig.pinnedEndpoint)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.host.hashCode() * 31;
        int hashInts = HashUtil.hashInts(this.port, hashCode, 31);
        // Combines the same fields as equals, with a null pinned endpoint contributing 0.
        return HashUtil.hashInts(this.responseTimeoutMs, HashUtil.hashInts(this.connectTimeoutMs, (this.sslSocketFactory.hashCode() + HashUtil.hashString(hashInts, 31, this.authority)) * 31, 31), 961) + (this.pinnedEndpoint == null ? 0 : this.pinnedEndpoint.hashCode());
    }

    @Override
    public final String toString() {
        // candidateAuthorityPort is always printed as null.
        return "GateBV2TransportConfig(host=" + this.host + ", port=" + this.port + ", authority=" + this.authority + ", sslSocketFactory=" + this.sslSocketFactory + ", connectTimeoutMs=" + this.connectTimeoutMs + ", responseTimeoutMs=" + this.responseTimeoutMs + ", candidateAuthorityPort=" + ((Object) null) + ", pinnedEndpoint=" + this.pinnedEndpoint + ')';
    }
}
