package unnamed;

/** The log of the TLS handshake handlers. */
public final class HandshakeSupport {
    public static final Logger2 LOGGER = LoggerFactory3.getLogger(HandshakeSupport.class.getName());

    private HandshakeSupport() {
    }
}
