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
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import stubs.relay.StandInCa;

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
        InfoHostStandIn host = new InfoHostStandIn(address, document, tls(address));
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

    /** A fresh key with a certificate for HOST at [address], issued by the stand-in's CA. */
    private static SSLContext tls(String address) throws Exception {
        StandInCa ca = StandInCa.open(StandInCa.folder());
        KeyPair keys = StandInCa.ecKeyPair();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        char[] password = new char[0];
        store.setKeyEntry(HOST, keys.getPrivate(), password,
                new X509Certificate[] {ca.issue(keys.getPublic(), address, HOST), ca.certificate});
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        return tls;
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
