package unnamed;

/**
 * A recipient's HPKE setup: the context that opens what the sender sealed.
 */
public final class HpkeResult {
    public final HpkeContext context;

    public HpkeResult(HpkeContext context) {
        this.context = context;
    }
}
