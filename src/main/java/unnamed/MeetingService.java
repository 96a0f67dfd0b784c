/*
 * Describes a meeting service entry in a registry: its domain, its service and instance names, a
 * port and a priority, optional transport credentials and key material, and the handlers it uses.
 * The constructor copies every byte array it receives, then checks each value and stops with
 * Requirements.fail at the first rule that is broken. The second constructor fills in a default
 * codec and leaves the fallback, public key and certificate unset.
 */
package unnamed;

import java.util.Arrays;

/** A meeting service's registry entry; the constructor rejects malformed values. */
public final class MeetingService
{
    public final String domain;
    public final String serviceName;
    public final String instanceName;
    public final int priority;
    public final int port;
    public final String alias;
    public final Task authenticator;
    public final Transform codec;
    public final Task fallback;
    public final GateTransportConfig credentials;
    public final byte[] publicKey;
    public final byte[] certificate;
    /** The certificate, under the name the meeting introduction carries it by. */
    public final byte[] inviteKey;
    public final byte[] sessionKey;
    // The instance name is the meeting's shown name; some readers call it name.
    public final String name;

    public MeetingService(String domain, String serviceName, String instanceName, int priority, byte[] sessionKey, GateTransportConfig credentials, int port, String alias, Task authenticator, Transform codec, FallbackTask fallback, byte[] publicKey, byte[] certificate)
    {
        this.domain = domain;
        this.serviceName = serviceName;
        this.instanceName = this.name = instanceName;
        this.priority = priority;
        this.port = port;
        this.alias = alias;
        this.authenticator = authenticator;
        this.codec = codec;
        this.fallback = fallback;
        this.credentials = credentials;
        // Copies the arrays, so later changes to the caller's arrays do not reach this entry.
        this.publicKey = (publicKey != null ? Arrays.copyOf(publicKey, publicKey.length) : null);
        this.certificate = (certificate != null ? Arrays.copyOf(certificate, certificate.length) : null);
        // inviteKey points at the same copied array as certificate, not at a separate copy.
        this.inviteKey = this.certificate;
        // The session key is required: Arrays.copyOf throws NullPointerException on null.
        this.sessionKey = Arrays.copyOf(sessionKey, sessionKey.length);
        // Without credentials neither an alias nor a fallback may be set.
        if (credentials == null && (alias != null || fallback != null))
        {
            Requirements.fail("Failed requirement.");
            throw null;
        }
        // The domain is 1 to 253 characters of lowercase letters, digits, dots and hyphens, and
        // must start and end with a letter or digit: "a.b" passes, while "-ab" and "Ab" fail.
        if (!HashUtil.matchesRegex("[a-z0-9](?:[a-z0-9.-]{0,251}[a-z0-9])?", domain))
        {
            Requirements.fail("Failed requirement.");
            throw null;
        }
        // The service name and the instance name follow the same rule: 1 to 63 letters, digits,
        // dots, underscores or hyphens.
        if (!HashUtil.matchesRegex("[A-Za-z0-9._-]{1,63}", serviceName))
        {
            Requirements.fail("Failed requirement.");
            throw null;
        }
        if (!HashUtil.matchesRegex("[A-Za-z0-9._-]{1,63}", instanceName))
        {
            Requirements.fail("Failed requirement.");
            throw null;
        }
        if (this.sessionKey.length != 32)
        {
            Requirements.fail("Failed requirement.");
            throw null;
        }
        // Accepts ports 1 through 65535, so port 0 fails.
        if (!(1 <= port && port < 65536))
        {
            Requirements.fail("Failed requirement.");
            throw null;
        }
        byte[] cert = this.certificate;
        // A certificate may be absent; if it is present, it must hold 1 to 2048 bytes.
        if (cert != null && !(1 <= cert.length && cert.length < 2049))
        {
            Requirements.fail("Failed requirement.");
            throw null;
        }
    }

    @Override
    public String toString()
    {
        // Gives fixed text, so no names or key bytes are written out by string conversion.
        return "MeetingService(registry-entry)";
    }

    public MeetingService(String domain, String serviceName, String instanceName, int priority, byte[] sessionKey, GateTransportConfig credentials, int port, String alias, Task authenticator, int defaultsMask)
    {
        // Bit 0x80 of defaultsMask drops the alias, so a mask of 0x80 passes null. Without that
        // bit, an alias given with null credentials fails the first check.
        this(domain, serviceName, instanceName, priority, sessionKey, credentials, port,
                (defaultsMask & 0x80) != 0 ? null : alias, authenticator, new UiActionFunction(19), null, null, null);
    }
}
