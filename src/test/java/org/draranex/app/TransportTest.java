package org.draranex.app;

import static org.junit.Assert.assertSame;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import stubs.relay.Http2ConnectEndpoint;
import unnamed.FutureSlot;
import unnamed.RelayClient;
import unnamed.RelayEndpoint;

/**
 * The app's relay transport: its HTTP/2 client connects over TLS 1.3 (ALPN h2) to the relay
 * stand-in's endpoint on loopback and reads the relay's settings.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes ALPN from SSLParameters as the device's does
public class TransportTest {
    @Test
    public void relayClientOpensItsHttp2Connection() throws Exception {
        KeyPair caKeys = keys();
        X509Certificate ca = certificate("CN=relay test CA", caKeys, "CN=relay test CA", caKeys, null);
        KeyPair leafKeys = keys();
        X509Certificate leaf = certificate("CN=relay.test", leafKeys, "CN=relay test CA", caKeys, "relay.test");
        trust(ca);
        try (Http2ConnectEndpoint relay = new Http2ConnectEndpoint(new InetSocketAddress("127.0.0.1", 0),
                leafKeys.getPrivate(), new X509Certificate[]{leaf, ca}, leafKeys.getPrivate(), new X509Certificate[]{leaf, ca},
                Map.<String, Supplier<ChannelHandler>>of("draranex-note/3", Echo::new))) {
            ArrayList<byte[]> pins = new ArrayList<>();
            pins.add(MessageDigest.getInstance("SHA-256").digest(leaf.getPublicKey().getEncoded()));
            RelayEndpoint endpoint = new RelayEndpoint(((InetSocketAddress) relay.address()).getPort(), "127.0.0.1", "relay.test", pins, null);
            RelayClient client = new RelayClient(endpoint);
            try {
                FutureSlot slot = new FutureSlot(null);
                client.connectTls(slot);
                assertSame(slot.pendingState, slot.future.get(10, TimeUnit.SECONDS));
            } finally {
                client.close();
            }
        }
    }

    /** The relay's side of a protocol here: it sends back what it reads. */
    static final class Echo extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            ctx.writeAndFlush(msg);
        }
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(String subject, KeyPair subjectKeys, String issuer, KeyPair issuerKeys, String dnsName) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(now),
                new Date(now - 60_000), new Date(now + 86_400_000), new X500Name(subject), subjectKeys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(dnsName == null));
        if (dnsName != null) {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, dnsName)));
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKeys.getPrivate())));
    }

    /** The JVM trusts ca as the device trusts its installed authorities. */
    private static void trust(X509Certificate ca) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("relay-test-ca", ca);
        Path file = Files.createTempFile("relay-trust", ".p12");
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }
}
