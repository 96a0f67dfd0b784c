/*
 * Describes a TLS endpoint made of a literal IPv4 or IPv6 host, a port, a server name, up to two
 * 32-byte key pins and optional CA certificate bytes. The constructor validates all of these and
 * fails through ErrorReporter on the first broken rule. createSslContext trusts only the held
 * certificate when one was given, and otherwise returns what the supplied Task yields.
 * checkCertificate parses the peer's DER certificate, checks its validity and, for an address
 * server name, the hostname, then requires its public-key hash to equal one of the pins.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class RelayEndpoint {
    public final String host;
    public final int port;
    public final String serverName;
    public final byte[] pinHash;
    public final ArrayList pins;
    /**
     * Null when no certificate bytes were given, which sends createSslContext to the Task.
     */
    public final SessionKeyHolder certificateHolder;

    public RelayEndpoint(int port, String host, String serverName, ArrayList sortedPins, byte[] certificate) {
        this.host = host;
        this.port = port;
        this.serverName = serverName;
        // pinHash is always null as constructed here, so the final check in this constructor
        // requires at least one pin.
        this.pinHash = null;
        ArrayList pCpy = new ArrayList(CollectionUtil.sizeOrDefault(sortedPins));
        Iterator iter = sortedPins.iterator();
        while (iter.hasNext()) {
            byte[] elem = (byte[]) iter.next();
            // Each pin is copied, so later changes to the caller's arrays do not reach the
            // endpoint.
            pCpy.add(Arrays.copyOf(elem, elem.length));
        }

        this.pins = pCpy;
        SessionKeyHolder holder;
        if (certificate != null) {
            holder = new SessionKeyHolder(certificate);
        } else {
            holder = null;
        }

        this.certificateHolder = holder;
        List hostParts = StringUtils.split(this.host, new char[]{'.'}, 0, 6);
        boolean ipV4 = hostParts.size() == 4;
        if (ipV4) {
            Iterator partIter = hostParts.iterator();
            while (partIter.hasNext()) {
                String part = (String) partIter.next();
                boolean okPart = false;
                if (HashUtil.matchesRegexBoth("[0-9]{1,3}", part, part)) {
                    int value = Integer.parseInt(part);
                    okPart = value >= 0 && value < 256;
                }

                if (!okPart) {
                    ipV4 = false;
                    break;
                }
            }
        }

        int hostLen = this.host.length();
        // The IPv6 test only requires 2 to 39 characters, at least one colon and the hex-and-colon
        // pattern. A DNS name such as relay.example fails both tests and is rejected.
        boolean ipV6 = hostLen >= 2 && hostLen < 40 && StringUtils.containsChar(this.host, ':') && HashUtil.matchesRegex("[0-9A-Fa-f:]+", this.host);
        if (!(ipV4 | ipV6)) {
            ErrorReporter.fail("Failed requirement.");
            throw null;
        } else {
            // Port must lie in 1 to 65535.
            if (!(this.port >= 1 && this.port < 65536)) {
                ErrorReporter.fail("Failed requirement.");
                throw null;
            } else {
                int snLen = this.serverName.length();
                // Server name must be 1 to 253 characters drawn from letters, digits, dots and
                // hyphens.
                if (!((snLen < 1 || snLen >= 254) ? false : HashUtil.matchesRegex("[A-Za-z0-9.-]+", this.serverName))) {
                    ErrorReporter.fail("Failed requirement.");
                    throw null;
                } else {
                    // A literal server name must be an address equal to the host
                    if (HostChecks.matchesHostLiteral(0, this.serverName.length(), this.serverName)) {
                        boolean matchStat = ProtocolCodecs.parseAddress(this.serverName) != null && this.serverName.equals(this.host);
                        if (!matchStat) {
                            ErrorReporter.fail("Failed requirement.");
                            throw null;
                        }
                    }
                    if (this.pinHash != null) {
                        boolean pinRequirement = this.pinHash.length == 32;
                        if (pinRequirement) {
                            boolean nonZero = false;
                            byte[] hash = this.pinHash;
                            int length = hash.length;

                            for (int i = 0; i < length; i++) {
                                byte current = hash[i];
                                if (current != 0) {
                                    nonZero = true;
                                    break;
                                }
                            }

                            pinRequirement = nonZero;
                        }

                        if (!pinRequirement) {
                            ErrorReporter.fail("Failed requirement.");
                            throw null;
                        }
                    }

                    // At most two pins are allowed. Each must be 32 bytes and not all zero, and a
                    // pair must differ, so a repeated pin cannot take up the second slot.
                    if (this.pins.size() > 2) {
                        ErrorReporter.fail("Failed requirement.");
                        throw null;
                    } else {
                        if (this.pins != null && !this.pins.isEmpty()) {
                            Iterator pinIter = this.pins.iterator();

                            byte[] pin;
                            while (pinIter.hasNext()) {
                                Object item = pinIter.next();
                                pin = (byte[]) item;
                                boolean matRequirement = pin.length == 32;
                                if (matRequirement) {
                                    boolean nonZero = false;
                                    byte[] bytes = pin;
                                    int length = pin.length;

                                    for (int j = 0; j < length; j++) {
                                        byte current = bytes[j];
                                        if (current != 0) {
                                            nonZero = true;
                                            break;
                                        }
                                    }

                                    matRequirement = nonZero;
                                }

                                if (!matRequirement) {
                                    ErrorReporter.fail("Failed requirement.");
                                    throw null;
                                }
                            }
                        }

                        if (this.pins.size() == 2) {
                            Object first = this.pins.get(0);
                            Object second = this.pins.get(1);
                            // MessageDigest.isEqual compares the whole arrays and is false on any
                            // difference in length or content.
                            if (MessageDigest.isEqual((byte[]) first, (byte[]) second)) {
                                ErrorReporter.fail("Failed requirement.");
                                throw null;
                            }
                        }

                        // With pinHash null, this throws exactly when pins is empty.
                        if (this.pinHash == null && this.pins.isEmpty()) {
                            ErrorReporter.fail("Failed requirement.");
                            throw null;
                        }

                    }
                }
            }
        }
    }

    /**
     * With a certificate, loads it into a fresh in-memory KeyStore as the only trust anchor, so
     * the resulting TLS context accepts only chains ending there. Without one, it returns the
     * Task's SSLContext unchanged.
     */
    public final SSLContext createSslContext(Task lazy) {
        SessionKeyHolder holder = this.certificateHolder;
        if (holder != null) {
            X509Certificate caCertificate = (X509Certificate) holder.target;

            try {
                // An expired or not-yet-valid certificate throws here, before any store or context
                // is built.
                caCertificate.checkValidity();
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) initialises an empty store, which KeyStore requires before
                // entries can be added.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("endpoint-ca", caCertificate);
                TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustFactory.init(keyStore);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustFactory.getTrustManagers(), null);
                return context;
            } catch (Exception e) {
                RelayProtocol2.failWith(ConnectionErrorCode.TLS);
                throw null;
            }
        } else {
            return (SSLContext) lazy.get();
        }
    }

    public final void checkCertificate(byte[] der) {

        // Because the constructor requires at least one pin, this branch is the one taken; it
        // parses the DER bytes as X.509 and checks the certificate's validity dates.
        if (!this.pins.isEmpty() || ProtocolCodecs.parseAddress(this.serverName) != null) {

            try {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                Certificate cert = factory.generateCertificate(new ByteArrayInputStream(der));
                X509Certificate x509 = (X509Certificate) cert;
                x509.checkValidity();
                // An address server name must also match the certificate through
                // ProtocolCodecs.matchesHostname, otherwise TLS fails.
                if (ProtocolCodecs.parseAddress(this.serverName) != null && !ProtocolCodecs.matchesHostname(x509, this.serverName)) {
                    RelayProtocol2.failWith(ConnectionErrorCode.TLS);
                    throw null;
                }

                if (!this.pins.isEmpty()) {
                    // Pins cover the hash of the public key's encoded form rather than the whole
                    // certificate, so a reissued certificate with the same key still passes.
                    byte[] encoded = x509.getPublicKey().getEncoded();
                    byte[] keyHash = RelayProtocol2.sha256(encoded);
                    ArrayList pinList = this.pins;
                    ConnectionErrorCode pinError = ConnectionErrorCode.PIN;
                    if (pinList.isEmpty()) {
                        RelayProtocol2.failWith(pinError);
                        throw null;
                    }

                    Iterator iter = pinList.iterator();

                    byte[] pin;
                    // Steps through the pins until one equals the key hash; running out of pins
                    // fails with PIN.
                    do {
                        if (!iter.hasNext()) {
                            RelayProtocol2.failWith(pinError);
                            throw null;
                        }

                        pin = (byte[]) iter.next();
                    } while (!MessageDigest.isEqual(pin, keyHash));

                    return;
                } else {
                    if (!MessageDigest.isEqual(this.pinHash, RelayProtocol2.sha256(der))) {
                        RelayProtocol2.failWith(ConnectionErrorCode.PIN);
                        throw null;
                    }
                }
            } catch (ClosedException e) {
                throw e;
            } catch (Exception e) {
                RelayProtocol2.failWith(ConnectionErrorCode.PIN);
                throw null;
            }

        } else {
            byte[] expected = RelayProtocol2.sha256(der);
            if (!MessageDigest.isEqual(this.pinHash, expected)) {
                RelayProtocol2.failWith(ConnectionErrorCode.PIN);
                throw null;
            }
        }

    }

    @Override
    public String toString() {
        // Prints a fixed label, so host, pins and certificate stay out of logs.
        return "RelayEndpoint(PUBLIC_REGISTRY)";
    }
}
