// Stand-in for the relay that users run, for runs and tests here: made for one owner from the app's configurator
// link, it keeps its Ed25519 key and TLS keys, builds and signs the owner setup (service record and owner descriptor),
// writes it to a file, prints the QR link that the app reads, and serves the owner page and the relay's services
// (MembershipService, RelayV2Service, InvitationService, RecoveryService).
package stubs.relay;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;

public final class RelayStandIn implements AutoCloseable {
    /** The owner page, and the endpoints that the app reaches by HTTP/1.1 over TLS (provision, recovery, meeting). */
    public static final int HTTPS_PORT = 443;
    /** The HTTP/2 ingress with its CONNECT streams (the endpoint class of the transport). */
    public static final int INGRESS_PORT = 8443;
    /** The PROVISION endpoint's port, where members publish invitations and guests fetch them. */
    public static final int INVITATION_PORT = 9446;
    /** The second ports of the delivery, note and notify endpoints, reached inside the ingress. */
    public static final int[] INNER_PORTS = {4431, 4432, 4433};
    static final String[] TLS_KEYS = {"https", "delivery", "note", "notify"};
    static final long YEAR = 31_536_000L;

    public final String address;
    public final File folder;
    public final Ed25519PrivateKeyParameters relayKey;
    public final Map<String, KeyPair> tlsKeys = new LinkedHashMap<>();
    public final byte[] ownerLink;
    public final byte[] setup;
    final StandInCa ca;
    /** The membership service of the provision endpoint. */
    public final MembershipService membership;
    final ExecutorService workers = Executors.newCachedThreadPool(new WorkerThreads());
    SSLServerSocket https;
    SSLServerSocket invitationPort;
    RelayV2Service meeting;
    public InvitationService invitations;
    /** The recovery inboxes, served on the provision and recovery endpoints. */
    final RecoveryService recovery;

    /**
     * The relay of [folder] at [address]: made there for the owner of [configuratorLink] when that is given,
     * else read back from what it wrote before.
     */
    public RelayStandIn(String address, File folder, String configuratorLink) throws Exception {
        this.address = address;
        this.folder = folder;
        this.ca = StandInCa.open(StandInCa.folder());
        File linkFile = new File(folder, "owner-link.cbor");
        if (configuratorLink != null) {
            folder.mkdirs();
            int at = configuratorLink.indexOf("#owner=");
            if (at < 0) {
                throw new IllegalArgumentException("not a configurator link: " + configuratorLink);
            }
            this.ownerLink = Base64.getUrlDecoder().decode(configuratorLink.substring(at + 7));
            if (!"DRARANEX-RELAY-INSTALL-OWNER/1".equals(((TreeMap<?, ?>) Cbor.decode(this.ownerLink)).get(0L))) {
                throw new IllegalArgumentException("not an owner installation request");
            }
            byte[] seed = new byte[32];
            new SecureRandom().nextBytes(seed);
            Files.write(new File(folder, "relay.key").toPath(), seed);
            for (String name : TLS_KEYS) {
                KeyPair pair = StandInCa.ecKeyPair();
                Files.write(new File(folder, name + ".key").toPath(), pair.getPrivate().getEncoded());
                Files.write(new File(folder, name + ".pub").toPath(), pair.getPublic().getEncoded());
                this.tlsKeys.put(name, pair);
            }
            Files.write(linkFile.toPath(), this.ownerLink);
            this.relayKey = new Ed25519PrivateKeyParameters(seed, 0);
            this.setup = buildSetup();
            Files.write(setupFile().toPath(), this.setup);
        } else {
            this.ownerLink = Files.readAllBytes(linkFile.toPath());
            this.relayKey = new Ed25519PrivateKeyParameters(Files.readAllBytes(new File(folder, "relay.key").toPath()), 0);
            KeyFactory ec = KeyFactory.getInstance("EC");
            for (String name : TLS_KEYS) {
                this.tlsKeys.put(name, new KeyPair(
                        ec.generatePublic(new java.security.spec.X509EncodedKeySpec(Files.readAllBytes(new File(folder, name + ".pub").toPath()))),
                        ec.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(new File(folder, name + ".key").toPath())))));
            }
            this.setup = Files.readAllBytes(setupFile().toPath());
        }
        this.membership = new MembershipService(this);
        this.recovery = new RecoveryService(this.setup);
    }

    public File setupFile() {
        return new File(this.folder, "relay-owner.draranex");
    }

    /** The link of the relay's QR: its owner page with the SHA-256 of the setup it serves. */
    public String qrLink() throws Exception {
        return "https://" + this.address + "/relay-owner.draranex#sha256="
                + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(this.setup));
    }

    public byte[] publicKey() {
        return this.relayKey.generatePublicKey().getEncoded();
    }

    public byte[] sign(String context, byte[] message) {
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, this.relayKey);
        byte[] prefix = (context + "\0").getBytes(StandardCharsets.UTF_8);
        signer.update(prefix, 0, prefix.length);
        signer.update(message, 0, message.length);
        return signer.generateSignature();
    }

    /** The id of an endpoint key as the endpoints pin it: SHA-256 of its SubjectPublicKeyInfo. */
    byte[] keyId(String name) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(this.tlsKeys.get(name).getPublic().getEncoded());
    }

    public String serviceId() throws Exception {
        return HexFormat.of().formatHex(sha256(("DRARANEX-RELAY-SERVICE-ID/1\0").getBytes(StandardCharsets.UTF_8), publicKey()));
    }

    static byte[] sha256(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    private static Map<Long, Object> endpoint(long kind, String host, int port, String name, int secondPort, byte[]... keyIds) {
        return Cbor.map(0, kind, 1, host, 2, port, 3, name, 4, secondPort, 5, Arrays.asList((Object[]) keyIds), 6, new byte[0]);
    }

    /** {0: setup tag, 1: signed service record, 2: owner descriptor signed by the relay key}. */
    byte[] buildSetup() throws Exception {
        SecureRandom random = new SecureRandom();
        long now = System.currentTimeMillis() / 1000;
        byte[] https = keyId("https");
        // kinds: 1 ingress, 2 delivery, 3 note, 4 notify, 5 meeting, 6 provision, 7 recovery, in canonical order; the
        // endpoints without a second port are named by the relay's address, as the app's owner fetch requires
        List<Object> endpoints = new ArrayList<>();
        endpoints.add(endpoint(1, this.address, INGRESS_PORT, this.address, 0, https));
        endpoints.add(endpoint(2, this.address, INGRESS_PORT, "delivery.relay.invalid", INNER_PORTS[0], keyId("delivery")));
        endpoints.add(endpoint(3, this.address, INGRESS_PORT, "note.relay.invalid", INNER_PORTS[1], keyId("note")));
        endpoints.add(endpoint(4, this.address, INGRESS_PORT, "notify.relay.invalid", INNER_PORTS[2], keyId("notify")));
        endpoints.add(endpoint(5, this.address, HTTPS_PORT, this.address, 0, https));
        endpoints.add(endpoint(6, this.address, INVITATION_PORT, this.address, 0, https));
        endpoints.add(endpoint(7, this.address, HTTPS_PORT, this.address, 0, https));
        byte[] rosterDigest = new byte[32];
        random.nextBytes(rosterDigest);
        byte[] installToken = new byte[16];
        random.nextBytes(installToken);
        TreeMap<Long, Object> record = Cbor.map(
                0, "DRARANEX-RELAY-SERVICE/1",
                1, publicKey(),
                2, 1,
                3, now + YEAR,
                4, now + YEAR + 30 * 86_400L,
                5, endpoints,
                6, Cbor.map(0, this.address, 1, "draranex-relay", 2, "relay-" + serviceId().substring(0, 8), 3, 1, 4, rosterDigest),
                7, Cbor.map(0, "install-" + serviceId().substring(0, 16), 1, installToken),
                8, "DRARANEX-SERVICE-STACK/1");
        record.put(9L, sign("DRARANEX-RELAY-SERVICE-SIGNATURE/1", Cbor.encode(record)));
        TreeMap<?, ?> link = (TreeMap<?, ?>) Cbor.decode(this.ownerLink);
        TreeMap<Long, Object> owner = Cbor.map(
                0, "DRARANEX-RELAY-OWNER/1",
                1, HexFormat.of().parseHex(serviceId()),
                2, link.get(1L),
                3, 1,
                4, publicKey());
        owner.put(5L, sign("DRARANEX-RELAY-OWNER-SIGNATURE/1", Cbor.encode(owner)));
        return Cbor.encode(Cbor.map(0, "DRARANEX-RELAY-OWNER-SETUP/1", 1, Cbor.encode(record), 2, Cbor.encode(owner)));
    }

    /** Starts serving on the relay's address. */
    public RelayStandIn start() throws Exception {
        KeyPair pair = this.tlsKeys.get("https");
        X509Certificate leaf = this.ca.issue(pair.getPublic(), this.address);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("https", pair.getPrivate(), new char[0], new Certificate[] {leaf, this.ca.certificate});
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, new char[0]);
        SSLContext context = SSLContext.getInstance("TLSv1.3");
        context.init(factory.getKeyManagers(), null, null);
        this.meeting = new RelayV2Service(this.setup);
        this.invitations = new InvitationService(serviceId());
        this.invitations.members = this.membership;
        this.https = listen(context, HTTPS_PORT);
        this.invitationPort = listen(context, INVITATION_PORT);
        // The HTTP/2 ingress (INGRESS_PORT, CONNECT streams, inner TLS on INNER_PORTS with the delivery, note and
        // notify keys) starts here.
        return this;
    }

    /** A TLS 1.3 server socket with ALPN http/1.1 on [port], each connection served by serve. */
    private SSLServerSocket listen(SSLContext context, int port) throws IOException {
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(this.address), port));
        SSLParameters parameters = server.getSSLParameters();
        parameters.setProtocols(new String[] {"TLSv1.3"});
        parameters.setApplicationProtocols(new String[] {"http/1.1"});
        server.setSSLParameters(parameters);
        this.workers.execute(new Connections(server));
        return server;
    }

    private void accept(SSLServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                this.workers.execute(new Connection((SSLSocket) socket));
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** One request a connection, as the app's clients send them. */
    private void serve(SSLSocket socket) {
        try (socket) {
            socket.setSoTimeout(30_000);
            InputStream in = socket.getInputStream();
            ByteArrayBuilder head = new ByteArrayBuilder();
            while (!head.endsWith("\r\n\r\n")) {
                int read = in.read();
                if (read < 0 || head.size() > 16384) {
                    return;
                }
                head.write(read);
            }
            String[] lines = head.toString().split("\r\n");
            String[] requestLine = lines[0].split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(java.util.Locale.ROOT), lines[i].substring(colon + 1).trim());
                }
            }
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            byte[] body = in.readNBytes(Math.min(length, 65536));
            OutputStream out = socket.getOutputStream();
            RelayV2Service.Answer answer = !requestLine[0].equals("POST") ? null
                    : requestLine[1].startsWith("/relay/v2/") ? this.meeting.handle(requestLine[1], headers, body)
                    : this.invitations.handle(requestLine[1], headers, body);
            if (requestLine[0].equals("GET") && requestLine[1].equals("/relay-owner.draranex")) {
                respond(out, 200, "application/octet-stream", this.setup);
            } else if (requestLine[0].equals("POST") && this.membership.serves(requestLine[1])) {
                byte[] admitted = this.membership.answer(requestLine[1], headers.get("x-draranex-membership"), body);
                respond(out, admitted == null ? 403 : 200, "application/cbor", admitted == null ? new byte[0] : admitted, false);
            } else if (requestLine[0].equals("POST") && RecoveryService.serves(requestLine[1])) {
                // A membership header, when the request carries one, must answer this relay's challenge for it.
                String member = headers.get("x-draranex-membership");
                if (member != null && !this.membership.admits(requestLine[1], body, MembershipService.token(member))) {
                    respond(out, 403, "application/cbor", new byte[0]);
                    return;
                }
                byte[] inbox;
                try {
                    inbox = this.recovery.answer(requestLine[1], body);
                } catch (RuntimeException malformed) {
                    respond(out, 400, "application/cbor", new byte[0]);
                    return;
                }
                respond(out, 200, "application/cbor", inbox);
            } else if (answer != null) {
                // /relay/v2 answers carry no Connection header; the invitation answers close
                respond(out, answer.status, "application/cbor", answer.body, !requestLine[1].startsWith("/relay/v2/"));
            } else {
                respond(out, 404, "application/cbor", new byte[0]);
            }
        } catch (Exception failed) {
            System.err.println("relay stand-in: " + failed);
        }
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        respond(out, status, type, body, true);
    }

    /** The answer, with "Connection: close" when [close]: the owner page's client asks for it, the others refuse it. */
    private static void respond(OutputStream out, int status, String type, byte[] body, boolean close) throws IOException {
        String reason = status == 200 ? "OK" : status == 201 ? "Created" : status == 403 ? "Forbidden" : status == 404 ? "Not Found" : "Bad Request";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nCache-Control: no-store\r\n" + (close ? "Connection: close\r\n" : "") + "\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        if (this.https != null) {
            this.https.close();
            this.invitationPort.close();
        }
        this.workers.shutdownNow();
    }

    /**
     * Starts the relay: args[0] is the owner's configurator link (a new relay) or the folder of one made before;
     * args[1], the folder for a new one (default target/stubs/relay). The address is $DRARANEX_RELAY_ADDRESS.
     */
    public static void main(String[] args) throws Exception {
        String address = System.getenv().getOrDefault("DRARANEX_RELAY_ADDRESS", "");
        if (address.isEmpty()) {
            throw new IllegalStateException("DRARANEX_RELAY_ADDRESS is not set: run inside stubs/netns");
        }
        StandInCa.open(StandInCa.folder());
        boolean fresh = args[0].startsWith("https://");
        File folder = new File(fresh ? (args.length > 1 ? args[1] : "target/stubs/relay") : args[0]);
        RelayStandIn relay = new RelayStandIn(address, folder, fresh ? args[0] : null).start();
        System.out.println("QR link: " + relay.qrLink());
        System.out.println("Setup file: " + relay.setupFile().getAbsolutePath());
        Thread.currentThread().join();
    }

    /** The bytes read so far of a request head. */
    /** The workers' threads: daemon threads named relay-stand-in. */
    static final class WorkerThreads implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "relay-stand-in");
            thread.setDaemon(true);
            return thread;
        }
    }

    /** Takes a listening socket's connections until it closes. */
    final class Connections implements Runnable {
        private final SSLServerSocket server;

        Connections(SSLServerSocket server) {
            this.server = server;
        }

        @Override
        public void run() {
            accept(this.server);
        }
    }

    /** Serves one connection. */
    final class Connection implements Runnable {
        private final SSLSocket socket;

        Connection(SSLSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            serve(this.socket);
        }
    }

    static final class ByteArrayBuilder extends java.io.ByteArrayOutputStream {
        boolean endsWith(String tail) {
            return this.count >= tail.length() && new String(this.buf, this.count - tail.length(), tail.length(), StandardCharsets.US_ASCII).equals(tail);
        }
    }
}
