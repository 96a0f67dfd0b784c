/*
 * Holds one of three record shapes, chosen by the constructor and marked by kind. Kind 1 is a
 * validated pinned endpoint: the constructor checks address, port, hostname and pins, then derives
 * raw address bytes, 32-byte pin hashes and an authority string. verifyPin later compares a
 * certificate's public-key SHA-256 against those hashes. Kind 2 stores two BigInteger pairs plus
 * two values. Kind 0 holds the parts of a TLS ClientHello read by parse. Fields are loosely typed,
 * so what each one holds depends on kind.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public final class PinnedEndpoint {
    public final Object address;
    public final Serializable hostname;
    public final Object pins;
    public final Serializable pinHashes;
    public final Serializable authority;
    public final Serializable addressBytes;
    public final int port;
    /**
     * 0 from the ClientHello constructor used by parse, 1 from the endpoint constructor, 2 from
     * the BigInteger constructor; toString switches on it.
     */
    public final int kind;

    /**
     * Checks run in this order: address form, port range, hostname, pin count and distinctness,
     * pin format. The first failed check stops construction, so a kind-1 endpoint exists only
     * after every check has passed.
     */
    public PinnedEndpoint(String address, int port, String hostname, List pins) {
        this.kind = 1;
        this.address = address;
        this.port = port;
        this.hostname = hostname;
        byte[] rawAddress;
        if (FieldElement.isIpv4Literal(address)) {
            List parts = StringUtils.split(address, new char[]{'.'}, 0, 6);
            if (!parts.isEmpty()) {
                for (String label : (List<String>) parts) {
                    // octets other than "0" must not have leading zeros
                    if (!Objects2.areEqual(label, "0") && StringUtils.startsWith(label, '0')) {
                        ErrorReporter.failRequirement("Failed requirement.");
                        throw null;
                    }
                }
            }
            ArrayList octets = new ArrayList<>(CollectionUtil.sizeOrDefault(parts));
            Iterator iterator = parts.iterator();
            while (iterator.hasNext()) {
                octets.add(Byte.valueOf((byte) Integer.parseInt((String) iterator.next())));
            }
            rawAddress = ListUtil.toByteArray(octets);
        } else {
            // Any other address must look like IPv6: 2 to 39 characters, using only hex digits and
            // colons.
            int length = address.length();
            if (2 > length || length >= 40 || !HashUtil.matches("[0-9A-Fa-f:]+", address)) {
                ErrorReporter.failRequirement("Failed requirement.");
                throw null;
            }
            int firstIndex = StringUtils.indexOf(address, "::", 0, 6);
            // at most one "::" is allowed
            if (firstIndex >= 0 && StringUtils.indexOf(address, "::", firstIndex + 2, 4) >= 0) {
                ErrorReporter.failRequirement("Failed requirement.");
                throw null;
            }
            List groups;
            // Without "::", exactly eight groups are required.
            if (firstIndex < 0) {
                groups = FieldElement.parseIpv6Groups(address);
                if (groups.size() != 8) {
                    ErrorReporter.failRequirement("Failed requirement.");
                    throw null;
                }
            } else {
                List head = FieldElement.parseIpv6Groups(address.substring(0, firstIndex));
                List tail = FieldElement.parseIpv6Groups(address.substring(firstIndex + 2));
                int headSize = head.size();
                // With "::", the groups on both sides must total fewer than eight, so the gap
                // always fills at least one group.
                if (tail.size() + headSize >= 8) {
                    ErrorReporter.failRequirement("Failed requirement.");
                    throw null;
                }
                // "::" stands for the missing zero groups
                int zeroGroups = 8 - head.size() - tail.size();
                // For "fe80::1" the head is [0xfe80] and the tail is [1], so 8 - 1 - 1 = 6 zero
                // groups are inserted between them.
                ArrayList padding = new ArrayList<>(zeroGroups);
                for (int index = 0; index < zeroGroups; index++) {
                    padding.add(Integer.valueOf(0));
                }
                groups = ListUtil.plus(ListUtil.plus(head, padding), tail);
            }
            // Each 16-bit group is written big-endian, so 0xfe80 becomes 0xfe at byte 0 and 0x80
            // at byte 1.
            rawAddress = new byte[16];
            Iterator iterator = groups.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Object value = iterator.next();
                int next = index + 1;
                int intValue = ((Number) value).intValue();
                rawAddress[index * 2] = (byte) (intValue >>> 8);
                rawAddress[1 + (index * 2)] = (byte) (intValue);
                index = next;
            }
        }
        this.addressBytes = rawAddress;
        // Pins are wrapped so they cannot be modified through this field.
        this.pins = Collections.unmodifiableList(ListUtil.toList(pins));
        int portValue = this.port;
        // The port must be 1 to 65535; 0 and any value above 16 bits are refused.
        if (1 > portValue || portValue >= 65536) {
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
        // a hostname other than the address itself must be a valid DNS name that is no IPv4 literal
        if (ProtocolCodecs.parseHost((String) this.hostname) == null || !((String) this.hostname).equals((String) this.address)) {
            // This branch runs when parseHost returns null or the hostname differs from the
            // address. The whole name must be 1 to 253 characters, and each dot-separated label 1
            // to 63 letters, digits or inner hyphens. For example "a-b.example" passes, while
            // "-a.example" fails.
            int hostLength = ((String) this.hostname).length();
            boolean validHost = false;
            if (1 <= hostLength && hostLength < 254) {
                List labels = StringUtils.split((String) this.hostname, new char[]{'.'}, 0, 6);
                if (!labels.isEmpty()) {
                    for (String label : (List<String>) labels) {
                        int labelLength = label.length();
                        if (1 > labelLength || labelLength >= 64 || !HashUtil.matches("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?", label)) {
                            ErrorReporter.failRequirement("Failed requirement.");
                            throw null;
                        }
                    }
                }
                // Even with well-formed labels, a dotted-decimal IPv4 form is refused as a
                // hostname.
                validHost = !FieldElement.isIpv4Literal((String) this.hostname);
            }
            if (!validHost) {
                ErrorReporter.failRequirement("Failed requirement.");
                throw null;
            }
        }
        int pinCount = ((List) this.pins).size();
        // One or two pins are allowed, and no two may be equal.
        if (1 > pinCount || pinCount >= 3 || ListUtil.distinct((List) this.pins).size() != ((List) this.pins).size()) {
            ErrorReporter.failRequirement("Failed requirement.");
            throw null;
        }
        // each pin must match the pin format and must not be all zeros
        List pinList = (List) this.pins;
        if (pinList == null || !pinList.isEmpty()) {
            checkPins:
            for (String pin : (List<String>) pinList) {
                if (HashUtil.matchesRegexBoth("[0-9a-f]{64}", pin, pin)) {
                    for (int index = 0; index < pin.length(); index++) {
                        if (pin.charAt(index) != '0') {
                            continue checkPins;
                        }
                    }
                }
                ErrorReporter.failRequirement("Failed requirement.");
                throw null;
            }
        }
        Iterable pinIterable = (List) this.pins;
        ArrayList hashes = new ArrayList<>(CollectionUtil.sizeOrDefault(pinIterable));
        // Every two hex characters become one byte, so a pin starting with "ab" gives a first hash
        // byte of 0xab (-85 as a signed byte).
        for (String pin : (Iterable<String>) pinIterable) {
            byte[] hash = new byte[32];
            for (int index = 0; index < 32; index++) {
                String hexByte = pin.substring(2 * index, 2 * index + 2);
                BinaryReader.checkRadix(16);
                hash[index] = (byte) Integer.parseInt(hexByte, 16);
            }
            hashes.add(hash);
        }
        this.pinHashes = hashes;
        int portNumber = this.port;
        String host = (String) this.hostname;
        // Port 443 is left out of the authority: port 443 gives "host", while port 8443 gives
        // "host:8443".
        this.authority = portNumber != 443 ? new StringBuilder(host).append(":").append(portNumber).toString() : host;
    }

    /**
     * Needs an array of exactly two non-null values; the failure message quotes the given name,
     * such as 'v1'.
     */
    public static void requirePair(final BigInteger[] var0, final String var1) {
        if (!(var0.length == 2 && var0[0] != null && var0[1] != null)) {
            ErrorReporter.failRequirement(ResourceUtils.concat3("'", var1, "' must consist of exactly 2 (non-null) values"));
        }
    }

    /**
     * Reads a ClientHello body in wire order: two version bytes, a 32-byte random, a
     * length-prefixed session id limited to 32, a cipher suite list with a 16-bit length, the
     * compression methods, then an optional extension block that must end the input.
     */
    public static PinnedEndpoint parse(final AccessContext input) throws IOException {
        byte[] empty = ByteUtils.EMPTY;
        int major = input.read();
        int minor = input.read();
        if (minor < 0) {
            throw new EOFException();
        }
        SuiteNames version = SuiteNames.of(major, minor);
        byte[] random = ByteUtils.readFully(32, input);
        byte[] sessionId = ByteUtils.readOpaque8(32, input);
        int cipherSuitesLength = ByteUtils.readUint16(input);
        // Each suite takes 2 bytes, so the length must be even, at least 2 and no more than the
        // bytes left; otherwise alert 50 is raised. A length of 6, for example, yields 3 suites.
        if (cipherSuitesLength < 2 || (cipherSuitesLength & 1) != 0 || input.available() < cipherSuitesLength) {
            throw new CodedException2((short) 50, null, null);
        }
        int count = cipherSuitesLength / 2;
        int[] cipherSuites = new int[count];
        for (int index = 0; index < count; index++) {
            cipherSuites[index] = ByteUtils.readUint16(input);
        }
        // the null compression method must be offered
        if (!Objects2.containsShort(ByteUtils.readUint8Array(input), (short) 0)) {
            throw new CodedException2((short) 40, null, null);
        }
        Hashtable extensions;
        // With no bytes left, extensions is null; a block that is present but empty gives an empty
        // table.
        if (input.available() > 0) {
            byte[] extensionBytes = ByteUtils.readFully(ByteUtils.readUint16(input), input);
            Connection.requireEndOfInput(input);
            extensions = new Hashtable<>();
            if (extensionBytes.length > 0) {
                ByteArrayInputStream buf = new ByteArrayInputStream(extensionBytes);
                boolean preSharedKeySeen = false;
                while (true) {
                    int type = ByteUtils.readUint16(buf);
                    byte[] data = ByteUtils.readFully(ByteUtils.readUint16(buf), buf);
                    String message;
                    // put returns the earlier value when this type was already stored, which fails
                    // as a repeated extension.
                    if (extensions.put(type, data) == null) {
                        preSharedKeySeen |= 41 == type;
                        if (buf.available() > 0) {
                            continue;
                        }
                        // The loop ends normally only at the end of the block. If type 41 was seen
                        // anywhere and the final type is not 41, alert 47 is raised.
                        if (!preSharedKeySeen || 41 == type) {
                            break;
                        }
                        message = "'pre_shared_key' MUST be last in ClientHello";
                    } else {
                        message = "Repeated extension: ".concat(CborCodec.extensionName(type));
                    }
                    ErrorReporter.failAlert(47, null, message);
                    return null;
                }
            }
        } else {
            extensions = null;
        }
        // Version goes to address, random to addressBytes, session id to hostname, cipher suites
        // to pinHashes and extensions to authority; pins stays null and port is -1.
        return new PinnedEndpoint(version, random, sessionId, null, cipherSuites, extensions, -1);
    }

    /**
     * Accepts only an X.509 certificate that is within its validity period, matches the hostname
     * when parseHost accepts it, and has a public key whose SHA-256 equals one of the pin hashes.
     * Every pin or host rejection uses the same message.
     */
    public void verifyPin(final Certificate var1) throws NoSuchAlgorithmException, CertificateExpiredException, CertificateNotYetValidException, ProtocolException3 {
        String host = (String) this.hostname;
        X509Certificate x509Certificate;
        if (var1 instanceof X509Certificate) {
            x509Certificate = (X509Certificate) var1;
        } else {
            x509Certificate = null;
        }
        RelayFailure2 failure = RelayFailure2.TRANSPORT_FAILURE;
        if (x509Certificate == null) {
            throw new ProtocolException3(failure, "TLS public key did not match the configured pins");
        }
        // An expired or not-yet-valid certificate surfaces as the certificate exception, not as a
        // pin failure.
        x509Certificate.checkValidity();
        if (ProtocolCodecs.parseHost(host) != null && !ProtocolCodecs.matchesHost(x509Certificate, host)) {
            throw new ProtocolException3(failure, "TLS public key did not match the configured pins");
        }
        // The hash covers the key's standard encoded form, so a pin binds the key and stays valid
        // across certificates that carry the same key.
        final byte[] digest = MessageDigest.getInstance("SHA-256").digest(x509Certificate.getPublicKey().getEncoded());
        try {
            ArrayList hashes = (ArrayList) this.pinHashes;
            for (Object pinHash : hashes) {
                // MessageDigest.isEqual compares in time that does not depend on where the bytes
                // differ.
                if (MessageDigest.isEqual((byte[]) pinHash, digest)) {
                    return;
                }
            }
            throw new ProtocolException3(failure, "TLS public key did not match the configured pins");
        } finally {
            // The computed digest is zeroed on both the match and the mismatch path.
            Arrays.fill(digest, 0, digest.length, (byte) 0);
        }
    }

    @Override
    public String toString() {
        // Only kind 1 has a fixed label; the other kinds fall back to Object's default.
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 1: {
                return "GateBV2PinnedEndpoint(application-configuration)";
            }
        }
    }

    /**
     * Both arrays are checked as pairs first. v1 then fills address and addressBytes, v2 fills
     * hostname and pins, and the two single values fill pinHashes and authority; nothing else is
     * validated.
     */
    public PinnedEndpoint(final BigInteger[] value, final BigInteger[] value2, final BigInteger value3, final BigInteger value4, final int port) {
        this.kind = 2;
        requirePair(value, "v1");
        requirePair(value2, "v2");
        this.address = value[0];
        this.addressBytes = value[1];
        this.hostname = value2[0];
        this.pins = value2[1];
        this.pinHashes = value3;
        this.authority = value4;
        this.port = port;
    }

    /**
     * Used by parse; stores every argument as given, without checks.
     */
    public PinnedEndpoint(final SuiteNames address, final byte[] addressBytes, final byte[] hostname, final byte[] pins, final int[] pinHashes, final Hashtable authority, final int port) {
        this.kind = 0;
        this.address = address;
        this.addressBytes = addressBytes;
        this.hostname = hostname;
        this.pins = pins;
        this.pinHashes = pinHashes;
        this.authority = authority;
        this.port = port;
    }
}
