package org.draranex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import stubs.relay.Http2ConnectEndpoint;
import stubs.relay.StandInCa;
import javax.net.ssl.SSLContext;
import unnamed.Disposable;
import unnamed.GateTransportConfig;
import unnamed.Handle;
import unnamed.MonotonicClock2;
import unnamed.ReflectiveAction;
import unnamed.RelayClient;
import unnamed.RelayEndpoint;
import unnamed.SwitchLambda;
import unnamed.Task;
import unnamed.TunnelSession;

/**
 * The app's relay transport: a pinned endpoint on a port other than 443 is accepted with that port
 * in its authority; the HTTP/2 client connects over TLS 1.3 (ALPN h2) to the relay stand-in's
 * endpoint on loopback, opens a CONNECT stream, runs the inner TLS session whose ALPN names the
 * protocol and reads the relay's answer through it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which takes ALPN from SSLParameters as the device's does
public class TransportTest {
    @Test
    public void relayClientOpensAStreamAndReadsTheRelaysAnswer() throws Exception {
        StandInCa ca = StandInCa.open(StandInCa.folder());
        KeyPair keys = StandInCa.ecKeyPair();
        X509Certificate leaf = ca.issue(keys.getPublic(), "127.0.0.1", "relay.test");
        X509Certificate[] chain = {leaf, ca.certificate};
        try (Http2ConnectEndpoint relay = new Http2ConnectEndpoint(new InetSocketAddress("127.0.0.1", 0),
                keys.getPrivate(), chain, keys.getPrivate(), chain, Map.<String, Supplier<ChannelHandler>>of("draranex-note/3", new Echoes()))) {
            ArrayList<byte[]> pins = new ArrayList<>();
            pins.add(MessageDigest.getInstance("SHA-256").digest(leaf.getPublicKey().getEncoded()));
            int port = ((InetSocketAddress) relay.address()).getPort();
            GateTransportConfig gate = Handle.connect("127.0.0.1", port, "127.0.0.1", List.of(HexFormat.of().formatHex(pins.get(0))));
            assertEquals("127.0.0.1:" + port, gate.authority);
            RelayEndpoint endpoint = new RelayEndpoint(port, "127.0.0.1", "relay.test", pins, null);
            RelayClient client = new RelayClient(endpoint);
            try {
                TunnelSession tunnel = new TunnelSession(null, null, null, new Answer(Boolean.TRUE), null, null, null);
                ReflectiveAction current = new ReflectiveAction(0, tunnel, TunnelSession.class, "isCurrent", "isCurrent()Z", 16);
                Disposable stream = (Disposable) client.openStream(current, false, new CompletableFuture()).get(10, TimeUnit.SECONDS);
                stream.schedule(5000L, new SwitchLambda(stream, endpoint, new Answer(SSLContext.getDefault()), "draranex-note/3", 10)).get(10, TimeUnit.SECONDS);
                byte[] hello = "ciao relay".getBytes(StandardCharsets.UTF_8);
                stream.send(new MonotonicClock2(8), hello.clone()).get(10, TimeUnit.SECONDS);
                assertArrayEquals(hello, (byte[]) stream.request(hello.length, true, 5000L).get(10, TimeUnit.SECONDS));
            } finally {
                client.close();
            }
        }
    }

    /** A task that gives one value. */
    static final class Answer implements Task {
        private final Object value;

        Answer(Object value) {
            this.value = value;
        }

        @Override
        public Object get() {
            return value;
        }
    }

    /** The relay's side of a protocol here: it sends back what it reads. */
    static final class Echo extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            ctx.writeAndFlush(msg);
        }
    }

    /** A new Echo for each stream. */
    static final class Echoes implements Supplier<ChannelHandler> {
        @Override
        public ChannelHandler get() {
            return new Echo();
        }
    }
}
