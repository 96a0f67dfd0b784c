package unnamed;

/**
 * The negotiated Diffie-Hellman group, held as the ledger that derives the shared secret from the
 * server's public value.
 */
public final class LedgerKeyParams {
    public final CerchiaLedger ledger;

    public LedgerKeyParams(CerchiaLedger ledger) {
        this.ledger = ledger;
    }
}
