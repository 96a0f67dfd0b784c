package unnamed;

/**
 * The check a copy ledger write runs at commit time: the ledger is still open and certain, and
 * the caller's condition still holds.
 */
public final class LedgerWriteCallback implements Task {
    public final CopyLedger ledger;
    public final Supplier condition;

    public LedgerWriteCallback(CopyLedger ledger, Supplier condition) {
        this.ledger = ledger;
        this.condition = condition;
    }

    @Override
    public final Object invoke() {
        return !ledger.closed && !ledger.uncertain && Boolean.TRUE.equals(condition.invoke());
    }
}
