// Stand-in for the certificate authority of the relays that users run, for runs and tests here: one CA for all the
// stand-ins, made once per build into target/stubs, with a trust store (the JDK's cacerts plus this CA) that the
// JVM running the app uses as a phone would, and the hosts file that maps the info host's name to its stand-in.
package stubs.relay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class StandInCa {
    public static final char[] TRUST_STORE_PASSWORD = "changeit".toCharArray();
    private static final long DAY = 86_400_000L;

    public final PrivateKey key;
    public final X509Certificate certificate;

    private StandInCa(PrivateKey key, X509Certificate certificate) {
        this.key = key;
        this.certificate = certificate;
    }

    /** Makes the CA, its trust store and the hosts file in the folder named by the first argument. */
    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/stubs");
        open(dir);
        writeHosts(dir);
    }

    /** The folder of the build's CA: beside the trust store this JVM uses, else target/stubs. */
    public static File folder() {
        String store = System.getProperty("javax.net.ssl.trustStore");
        return store != null && store.endsWith("truststore.p12") ? new File(store).getParentFile() : new File("target/stubs");
    }

    /** The CA of [dir], made there with its trust store when it isn't there yet. */
    public static synchronized StandInCa open(File dir) throws Exception {
        File keyFile = new File(dir, "ca.key");
        File certFile = new File(dir, "ca.crt");
        if (keyFile.isFile() && certFile.isFile() && new File(dir, "truststore.p12").isFile()) {
            PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(keyFile.toPath())));
            try (InputStream in = new FileInputStream(certFile)) {
                return new StandInCa(key, (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
        }
        dir.mkdirs();
        KeyPair pair = ecKeyPair();
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=Relay stand-in CA");
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, serial(), new Date(now - DAY),
                new Date(now + 3650 * DAY), name, pair.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        X509Certificate cert = sign(builder, pair.getPrivate());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        KeyStore jdk = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            jdk.load(in, null);
        }
        for (String alias : java.util.Collections.list(jdk.aliases())) {
            if (jdk.isCertificateEntry(alias)) {
                store.setCertificateEntry(alias, jdk.getCertificate(alias));
            }
        }
        store.setCertificateEntry("draranex-stand-in-ca", cert);
        File storeFile = new File(dir, "truststore.p12");
        try (OutputStream out = new FileOutputStream(storeFile)) {
            store.store(out, TRUST_STORE_PASSWORD);
        }
        Files.write(keyFile.toPath(), pair.getPrivate().getEncoded());
        Files.write(certFile.toPath(), cert.getEncoded());
        return new StandInCa(pair.getPrivate(), cert);
    }

    /** localhost, and the info host's name at $DRARANEX_INFO_ADDRESS when it is set. */
    static void writeHosts(File dir) throws Exception {
        StringBuilder hosts = new StringBuilder("127.0.0.1 localhost\n::1 localhost\n");
        String info = System.getenv("DRARANEX_INFO_ADDRESS");
        if (info != null && !info.isEmpty()) {
            hosts.append(info).append(" www.app.example\n");
        }
        Files.write(new File(dir, "hosts").toPath(), hosts.toString().getBytes(StandardCharsets.US_ASCII));
    }

    public static KeyPair ecKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** A server certificate for [publicKey] with the IP address [ip] (and DNS [names]) as its subject names. */
    public X509Certificate issue(PublicKey publicKey, String ip, String... names) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                new X500Name(this.certificate.getSubjectX500Principal().getName()), serial(), new Date(now - DAY),
                new Date(now + 825 * DAY), new X500Name("CN=" + ip), publicKey);
        GeneralName[] alt = new GeneralName[names.length + 1];
        alt[0] = new GeneralName(GeneralName.iPAddress, ip);
        for (int i = 0; i < names.length; i++) {
            alt[i + 1] = new GeneralName(GeneralName.dNSName, names[i]);
        }
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(alt));
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        return sign(builder, this.key);
    }

    private static X509Certificate sign(X509v3CertificateBuilder builder, PrivateKey key) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(key)));
    }

    private static BigInteger serial() {
        return new BigInteger(64, new SecureRandom()).add(BigInteger.ONE);
    }
}
