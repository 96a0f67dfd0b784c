/*
 * Wraps a host and a condition as a Task whose invoke returns host.evaluate(condition); the kind
 * number only chooses the switch branch.
 */
package unnamed;

public final class KindedPredicate implements Task {
    public final int kind;
    public final ConditionHost host;
    public final PairHolder condition;

    /**
     * The int parameter becomes kind; any value outside 0 to 5 takes the default branch and gives
     * the same result.
     */
    public KindedPredicate(final ConditionHost host, final PairHolder condition, final int i) {
        this.kind = i;
        this.host = host;
        this.condition = condition;
    }

    @Override
    public final Object invoke() {
        // every kind evaluates the same condition
        switch (this.kind) {
            case 0:
                return this.host.evaluate(this.condition);
            case 1:
                return this.host.evaluate(this.condition);
            case 2:
                return this.host.evaluate(this.condition);
            case 3:
                return this.host.evaluate(this.condition);
            case 4:
                return this.host.evaluate(this.condition);
            case 5:
                return this.host.evaluate(this.condition);
            default:
                return this.host.evaluate(this.condition);
        }
    }
}
