package unnamed;

/** Future-listener interface implemented by HandshakeHandler (d(mj0 resultFuture) is called when the TLS handshake completes); its callers use it as a type only. */
public interface gl0 {
}
