// Stand-in for the HTTP/2 endpoint of the relays that users run, for runs and tests here.
package stubs.relay;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPromise;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http2.DefaultHttp2DataFrame;
import io.netty.handler.codec.http2.DefaultHttp2Headers;
import io.netty.handler.codec.http2.DefaultHttp2HeadersFrame;
import io.netty.handler.codec.http2.Http2DataFrame;
import io.netty.handler.codec.http2.Http2FrameCodecBuilder;
import io.netty.handler.codec.http2.Http2HeadersFrame;
import io.netty.handler.codec.http2.Http2MultiplexHandler;
import io.netty.handler.codec.http2.Http2StreamChannel;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.ssl.SslHandshakeCompletionEvent;
import io.netty.util.ReferenceCountUtil;
import java.net.SocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.function.Supplier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;

/**
 * Stand-in for the users' relay, for runs and tests here: its HTTP/2 endpoint. A connection is
 * TLS 1.3 with ALPN h2; each CONNECT stream is answered 200 and carries a second TLS session whose
 * ALPN names the protocol, and that session's plaintext goes to a new handler from the protocols
 * map under that name. The certificates and keys of both sessions are given by the caller.
 */
public final class Http2ConnectEndpoint implements AutoCloseable {
    private final NioEventLoopGroup group = new NioEventLoopGroup(1);
    private static final char[] PASSWORD = "relay".toCharArray();
    private final SSLContext outer;
    private final SSLContext inner;
    private final Map<String, Supplier<ChannelHandler>> protocols;
    private final Channel server;

    public Http2ConnectEndpoint(SocketAddress address, PrivateKey key, X509Certificate[] chain,
            PrivateKey innerKey, X509Certificate[] innerChain, Map<String, Supplier<ChannelHandler>> protocols)
            throws Exception {
        this.protocols = protocols;
        this.outer = tls(key, chain);
        this.inner = tls(innerKey, innerChain);
        this.server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ConnectionSetup())
                .bind(address).sync().channel();
    }

    /** A connection: TLS 1.3 with ALPN h2, then HTTP/2 frames, each stream served by a ConnectStream. */
    private final class ConnectionSetup extends ChannelInitializer<Channel> {
        @Override
        protected void initChannel(Channel ch) {
            ch.pipeline().addLast(handler(outer, new String[]{"h2"}), Http2FrameCodecBuilder.forServer().build(),
                    new Http2MultiplexHandler(new StreamSetup()));
        }
    }

    /** A stream of a connection, served by a ConnectStream. */
    private final class StreamSetup extends ChannelInitializer<Http2StreamChannel> {
        @Override
        protected void initChannel(Http2StreamChannel stream) {
            stream.pipeline().addLast(new ConnectStream());
        }
    }

    /** A TLS context of BouncyCastle's provider with its own crypto, whatever provider the host puts first. */
    private static SSLContext tls(PrivateKey key, X509Certificate[] chain) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("key", key, PASSWORD, chain);
        Provider provider = new BouncyCastleJsseProvider(new BouncyCastleProvider());
        KeyManagerFactory keys = KeyManagerFactory.getInstance("PKIX", provider);
        keys.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLSv1.3", provider);
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** A server session of TLS 1.3 that takes the first of alpn the client offers. */
    private static SslHandler handler(SSLContext context, String[] alpn) {
        SSLEngine engine = context.createSSLEngine();
        engine.setUseClientMode(false);
        SSLParameters parameters = engine.getSSLParameters();
        parameters.setProtocols(new String[]{"TLSv1.3"});
        parameters.setApplicationProtocols(alpn);
        engine.setSSLParameters(parameters);
        return new SslHandler(engine);
    }

    /** The address the endpoint listens on. */
    public SocketAddress address() {
        return server.localAddress();
    }

    @Override
    public void close() {
        server.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
    }

    /**
     * One stream: a CONNECT is answered 200 and the inner TLS session starts on it; its DATA
     * frames go on as bytes, and bytes written back go out as DATA frames.
     */
    private final class ConnectStream extends ChannelDuplexHandler {
        private boolean open;

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (msg instanceof Http2HeadersFrame && !open) {
                boolean connect = "CONNECT".contentEquals(((Http2HeadersFrame) msg).headers().method());
                ReferenceCountUtil.release(msg);
                ctx.writeAndFlush(new DefaultHttp2HeadersFrame(new DefaultHttp2Headers().status(connect ? "200" : "405"), !connect));
                if (connect) {
                    open = true;
                    SslHandler tls = handler(inner, protocols.keySet().toArray(new String[0]));
                    ctx.pipeline().addLast(tls, new ProtocolSwitch(tls));
                }
            } else if (msg instanceof Http2DataFrame && open) {
                Http2DataFrame data = (Http2DataFrame) msg;
                ByteBuf content = data.content().retain();
                boolean end = data.isEndStream();
                data.release();
                ctx.fireChannelRead(content);
                if (end) {
                    ctx.close();
                }
            } else {
                ReferenceCountUtil.release(msg);
            }
        }

        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
            ctx.write(msg instanceof ByteBuf ? new DefaultHttp2DataFrame((ByteBuf) msg) : msg, promise);
        }
    }

    /** Once the inner handshake is done, puts the handler of the agreed protocol in its place. */
    private final class ProtocolSwitch extends ChannelInboundHandlerAdapter {
        private final SslHandler tls;

        ProtocolSwitch(SslHandler tls) {
            this.tls = tls;
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object event) {
            if (event instanceof SslHandshakeCompletionEvent) {
                String protocol = tls.engine().getApplicationProtocol();
                Supplier<ChannelHandler> next = protocol == null ? null : protocols.get(protocol);
                if (((SslHandshakeCompletionEvent) event).isSuccess() && next != null) {
                    ctx.pipeline().replace(this, protocol, next.get());
                } else {
                    ctx.close();
                }
                return;
            }
            ctx.fireUserEventTriggered(event);
        }
    }
}
