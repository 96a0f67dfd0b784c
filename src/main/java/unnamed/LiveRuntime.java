package unnamed;

/**
 * The runtime that carries a live recovery exchange with one peer. A StateStore keeps it so that
 * the session offer of each negotiation step is built for the exchange it belongs to.
 */
public interface LiveRuntime {
    /** The exchange certificate whose transcript the negotiation messages are built over. */
    CertificateBase connectionContext();
}
