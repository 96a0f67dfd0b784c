/*
 * A stand-in for the info host (www.app.example), for runs and tests here: it serves the info
 * document over HTTPS as that host would, from the file it is given, under a certificate for
 * www.app.example issued by the stand-in's CA.
 */
package stubs.info;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Serves GET /content/info-v1.json on port 443 of the address it is given. */
public final class InfoHostStandIn implements HttpHandler {
    public static final String HOST = "www.app.example";
    public static final String PATH = "/content/info-v1.json";

    private final Path document;
    private final HttpsServer server;

    private InfoHostStandIn(String address, Path document, SSLContext tls) throws IOException {
        this.document = document;
        this.server = HttpsServer.create(new InetSocketAddress(address, 443), 16);
        this.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        this.server.createContext("/", this);
    }

    /** Starts serving [document] on [address]:443; stop() ends it. */
    public static InfoHostStandIn start(String address, Path document) throws Exception {
        InfoHostStandIn host = new InfoHostStandIn(address, document, tls());
        host.server.start();
        return host;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The file's bytes with a type taken from its name (".json" is application/json), sent as they
     * are; a path other than the document's, or a missing file, is 404, a method other than GET 405.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!exchange.getRequestURI().getPath().equals(PATH) || !Files.isRegularFile(document)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (!exchange.getRequestMethod().equals("GET")) {
                exchange.getResponseHeaders().set("Allow", "GET");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = Files.readAllBytes(document);
            String type = URLConnection.guessContentTypeFromName(document.getFileName().toString());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A fresh P-256 key with a one-day certificate for HOST, issued by the stand-in's CA. */
    private static SSLContext tls() throws Exception {
        Path stubs = Paths.get("target", "stubs");
        X509Certificate ca = new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) readPem(stubs.resolve("ca.crt")));
        Object caKeyPem = readPem(stubs.resolve("ca.key"));
        PrivateKey caKey = caKeyPem instanceof PEMKeyPair
                ? new JcaPEMKeyConverter().getKeyPair((PEMKeyPair) caKeyPem).getPrivate()
                : new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) caKeyPem);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair leafKeys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(ca,
                new BigInteger(64, new SecureRandom()), new Date(now - 3600_000L), new Date(now + 86_400_000L),
                new X500Name("CN=" + HOST), leafKeys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, HOST)));
        builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
        String algorithm = caKey.getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SHA256withECDSA";
        X509Certificate leaf = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder(algorithm).build(caKey)));

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        char[] password = new char[0];
        keys.setKeyEntry(HOST, leafKeys.getPrivate(), password, new X509Certificate[] {leaf, ca});
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        return tls;
    }

    private static Object readPem(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file); PEMParser parser = new PEMParser(reader)) {
            return parser.readObject();
        }
    }

    /** Serves the document file named by the first argument on $DRARANEX_INFO_ADDRESS:443 until stopped. */
    public static void main(String[] args) throws Exception {
        String address = System.getenv("DRARANEX_INFO_ADDRESS");
        if (args.length != 1 || address == null) {
            System.err.println("usage (inside stubs/netns): InfoHostStandIn <info document file>");
            System.exit(2);
        }
        start(address, Paths.get(args[0]));
        System.out.println("https://" + HOST + PATH + " served on " + address + ":443 from " + args[0]);
        Thread.currentThread().join();
    }
}
