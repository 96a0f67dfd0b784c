/*
 * Checks and holds the TLS settings for a recovery relay: host, port, expected address bytes, a
 * 16-byte nonce, one or two key pins and a CA bundle. The constructor copies every array it is
 * given and reports ErrorCode.CONFIG on the first broken rule. createSocketFactory builds an
 * SSLSocketFactory. When pins are set it uses the platform's default trust. Otherwise it trusts
 * only the certificates in the bundle. verifyCertificate checks a single certificate's validity
 * period, its IP subject alternative name when the host is an IP literal, and its public-key pin.
 * It reports ErrorCode.TLS for failures other than its own rejections. toString shows none of the
 * settings.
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
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class RecoveryRelayTlsConfig {
    public final String host;
    public final byte[] expectedHostDigest;
    public final int port;
    public final boolean numericHost;
    public final byte[] nonce;
    public final ArrayList<byte[]> pinnedKeyHashes;
    public final byte[] caBundle;

    public RecoveryRelayTlsConfig(AlgorithmSignature input, String host, byte[] nonce, byte[] rootCaBundle, ArrayList<byte[]> pins) {
        this.host = host;
        byte[] address = input.signature;
        // The expected address bytes come from input.signature and the port from input.algorithm.
        // Both this array and the ones below are copied, so later changes to the caller's arrays
        // cannot alter the config.
        this.expectedHostDigest = Arrays.copyOf(address, address.length);
        this.port = input.algorithm;
        // The host counts as numeric exactly when FieldElement.parseIpLiteral returns bytes for
        // it. This flag later decides whether the address bytes must match.
        this.numericHost = FieldElement.parseIpLiteral(host) != null;
        ErrorCode code = ErrorCode.CONFIG;
        if (nonce.length != 16) {
            ErrorReporter.report(code);
            throw null;
        }
        this.nonce = Arrays.copyOf(nonce, nonce.length);
        IntSpan gotRange = new IntInterval(1, 2, 1);
        int pinCount = pins.size();
        // The pin count must be at least 1 and no more than the max of an interval built from 1
        // and 2. An empty pin list is rejected here.
        if (1 > pinCount || pinCount > gotRange.max) {
            ErrorReporter.report(code);
            throw null;
        }
        ArrayList<byte[]> copy = new ArrayList<>(pinCount);
        for (byte[] pin : pins) {
            // A pin is a SHA-256 hash that is not all zero bytes.
            boolean isValidPin = false;
            // A pin of any length other than 32 never enters the loop and is rejected. For a
            // 32-byte pin, the loop stops at the first nonzero byte, so only a pin of 32 zero
            // bytes fails.
            if (pin.length == 32) {
                int index = 0;
                while (true) {
                    if (index >= pin.length) {
                        break;
                    }
                    if (pin[index] != 0) {
                        isValidPin = true;
                        break;
                    }
                    index++;
                }
            }
            if (!isValidPin) {
                ErrorReporter.report(code);
                throw null;
            }
            copy.add(Arrays.copyOf(pin, pin.length));
        }
        this.pinnedKeyHashes = copy;
        // The CA bundle may be at most 65536 bytes; a 65537-byte bundle is rejected.
        boolean hasRootCas = rootCaBundle.length <= 65536;
        if (!hasRootCas) {
            ErrorReporter.report(code);
            throw null;
        }
        this.caBundle = Arrays.copyOf(rootCaBundle, rootCaBundle.length);
        IntSpan range = new IntInterval(1, 2, 1);
        int pinListLength = pinnedKeyHashes.size();
        if (1 > pinListLength || pinListLength > range.max) {
            ErrorReporter.report(code);
            throw null;
        }
        // Two identical pins are rejected. MessageDigest.isEqual compares the pins in time that
        // does not depend on where they differ.
        if (pinnedKeyHashes.size() >= 2 && MessageDigest.isEqual(pinnedKeyHashes.get(0), pinnedKeyHashes.get(1))) {
            ErrorReporter.report(code);
            throw null;
        }
        // Pins and a CA bundle cannot be used together. With no pins, the bundle must be 1 to
        // 65536 bytes. With any pin, the bundle must be empty.
        if (pinnedKeyHashes.isEmpty()) {
            int bundleLength = caBundle.length;
            if (1 > bundleLength || bundleLength >= 65537) {
                ErrorReporter.report(code);
                throw null;
            }
        } else if (caBundle.length != 0) {
            ErrorReporter.report(code);
            throw null;
        }
        // The port must be 1 to 65535, the host must pass FieldElement.isValidHostname, and the
        // nonce must still be 16 bytes. Any other case falls to the report below.
        if (1 <= port && port < 65536 && FieldElement.isValidHostname(this.host) && this.nonce.length == 16) {
            if (numericHost) {
                byte[] parsed = FieldElement.parseIpLiteral(this.host);
                // For an IP-literal host, the parsed address bytes must equal the expected bytes
                // taken from input.signature.
                if (!Arrays.equals(parsed, expectedHostDigest)) {
                    ErrorReporter.report(code);
                    throw null;
                }
                return;
            }
            return;
        }
        ErrorReporter.report(code);
        throw null;
    }

    public final SSLSocketFactory createSocketFactory() {
        try {
            ErrorCode code = ErrorCode.CONFIG;
            // With pins, a TLS context started with null managers uses the platform's default
            // trust. The pin itself is checked separately in verifyCertificate.
            if (!pinnedKeyHashes.isEmpty()) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, null);
                SSLSocketFactory socketFactory = context.getSocketFactory();
                return socketFactory;
            }
            // Certificates are parsed from a copy of the bundle, and the finally block zeroes that
            // copy on every path.
            byte[] copy = Arrays.copyOf(caBundle, caBundle.length);
            byte[] data = copy;
            try {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                Collection certs = factory.generateCertificates(new ByteArrayInputStream(data));
                int certCount = certs.size();
                boolean hasValidCerts = true;
                // The bundle must hold 1 to 8 certificates, and every one must be an
                // X509Certificate. A bundle that parses to 9 certificates is rejected.
                if (!(1 <= certCount && certCount < 9)) {
                    hasValidCerts = false;
                } else if (!certs.isEmpty()) {
                    Iterator it = certs.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (!(it.next() instanceof X509Certificate)) {
                            hasValidCerts = false;
                            break;
                        }
                    }
                }
                if (hasValidCerts) {
                    KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                    store.load(null, null);
                    int idx = 0;
                    for (Object element : certs) {
                        int arrayIdx = idx + 1;
                        // This guards the alias counter against int overflow before it is used.
                        if (idx < 0) {
                            Lists.throwOverflow();
                            throw null;
                        }
                        Certificate cert = (Certificate) element;
                        // Aliases run ca-0, ca-1 and so on in the order the certificate factory
                        // returned them.
                        store.setCertificateEntry("ca-" + idx, cert);
                        idx = arrayIdx;
                    }
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(store);
                    SSLContext context2 = SSLContext.getInstance("TLS");
                    context2.init(null, tmf.getTrustManagers(), null);
                    SSLSocketFactory socketFactory = context2.getSocketFactory();
                    return socketFactory;
                } else {
                    throw new RecoveryRelayRejectedException(code);
                }
            } catch (Exception ex) {
                // Any failure here becomes a CONFIG rejection: parsing, KeyStore, trust manager or
                // context errors, and the rejection thrown just above.
                throw new RecoveryRelayRejectedException(code);
            } finally {
                Arrays.fill(data, 0, data.length, (byte)0);
            }
        } catch (Throwable thrown) {
            // Whatever escapes is rethrown unchanged through sneakyThrow, so checked exceptions
            // need not be declared.
            throw sneakyThrow(thrown);
        }
    }

    public final void verifyCertificate(X509Certificate certificate) {
        ErrorCode code = ErrorCode.TLS;
        try {
            // An expired or not-yet-valid certificate throws here. The catch below turns that into
            // a TLS rejection.
            certificate.checkValidity();
            if (numericHost) {
                boolean matched = false;
                Collection sans = certificate.getSubjectAlternativeNames();
                if (sans != null && !sans.isEmpty()) {
                    Iterator it = sans.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Object element = it.next();
                        List sanEntry = (List)element;
                        // Type 7 is an IP address entry.
                        if (sanEntry.size() == 2 && Objects2.equal(sanEntry.get(0), 7)) {
                            Object value = sanEntry.get(1);
                            String sanStr = null;
                            // Only string values are parsed. For a numeric host, at least one
                            // IP-type entry must parse to bytes equal to the expected address.
                            if (value instanceof String) {
                                sanStr = (String)value;
                            }
                            if (sanStr != null) {
                                byte[] parsed = FieldElement.parseIpLiteral(sanStr);
                                if (parsed != null) {
                                    boolean hostMatches = Arrays.equals(parsed, expectedHostDigest);
                                    if (hostMatches) {
                                        matched = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!matched) {
                    throw new RecoveryRelayRejectedException(code);
                }
            }
            if (!pinnedKeyHashes.isEmpty()) {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                // The pin is the SHA-256 hash of the key's encoded form, which for standard X.509
                // keys is the DER SubjectPublicKeyInfo.
                byte[] keyHash = digest.digest(certificate.getPublicKey().getEncoded());
                boolean pinMatched = false;
                if (!pinnedKeyHashes.isEmpty()) {
                    Iterator i = pinnedKeyHashes.iterator();
                    while (true) {
                        if (!i.hasNext()) {
                            break;
                        }
                        Object element = i.next();
                        byte[] hash = (byte[])element;
                        // Each pin is compared with MessageDigest.isEqual, and one matching pin is
                        // enough.
                        boolean match = MessageDigest.isEqual(hash, keyHash);
                        if (match) {
                            pinMatched = true;
                            break;
                        }
                    }
                }
                if (!pinMatched) {
                    throw new RecoveryRelayRejectedException(code);
                }
            }
        } catch (RecoveryRelayRejectedException rejected) {
            // This method's own rejections pass through without being reported. Other exceptions
            // are reported with ErrorCode.TLS and then wrapped.
            throw rejected;
        } catch (Exception ex) {
            ErrorReporter.report(code);
            throw new RecoveryRelayRejectedException(code);
        }
    }

    @Override
    public String toString() {
        // The text is fixed, so host, address, nonce and pins never appear in logs.
        return "RecoveryRelayTlsConfig(NUMERIC_SERVICE, REDACTED)";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
