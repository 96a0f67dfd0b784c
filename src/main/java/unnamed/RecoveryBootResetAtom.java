package unnamed;

/**
 * The challenge this side sends when it is not the proposer (mode 11), built inside the vault:
 * the possession key sealed for the counterpart as a POP_CHALLENGE capsule.
 */
public final class RecoveryBootResetAtom implements Transform {
    public final RecoveryPossessionStarted possession;
    public final ExchangeContext exchange;
    public final long issue;
    public final int mode;

    public RecoveryBootResetAtom(RecoveryPossessionStarted possession, ExchangeContext exchange, long issue, int mode) {
        this.possession = possession;
        this.exchange = exchange;
        this.issue = issue;
        this.mode = mode;
    }

    @Override
    public final Object apply(Object unlocked) {
        if (mode != 11) {
            throw new IllegalStateException("No recovery step for mode " + mode);
        }
        SessionKeyHolder counterpart = exchange.review.counterpart();
        return ExchangeCapsule.seal(counterpart, "POP_CHALLENGE",
                PossessionKeys.derive(counterpart, possession.publicKey.bytes()).key.bytes());
    }
}
