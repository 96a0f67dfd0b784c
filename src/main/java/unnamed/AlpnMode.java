package unnamed;

/** How the negotiated ALPN protocol is read from a TLS socket: the standard API, a provider's legacy method, or not at all. */
public enum AlpnMode {
    STANDARD,
    LEGACY,
    UNSUPPORTED
}
