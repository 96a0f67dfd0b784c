package org.draranex.app;

import static org.junit.Assert.assertSame;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import stubs.relay.Http2ConnectEndpoint;
import stubs.relay.StandInCa;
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
        StandInCa ca = StandInCa.open(StandInCa.folder());
        KeyPair keys = StandInCa.ecKeyPair();
        X509Certificate leaf = ca.issue(keys.getPublic(), "127.0.0.1", "relay.test");
        X509Certificate[] chain = {leaf, ca.certificate};
        try (Http2ConnectEndpoint relay = new Http2ConnectEndpoint(new InetSocketAddress("127.0.0.1", 0),
                keys.getPrivate(), chain, keys.getPrivate(), chain, Map.<String, Supplier<ChannelHandler>>of("draranex-note/3", Echo::new))) {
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
}
