package unnamed;

/** A request with its limit (negative: none given) and, once bound, the derivation key and context it runs under. */
public final class BoundRequest {
    public final long limit;
    public final byte[] derivationKey;
    public final byte[] derivationContext;

    public BoundRequest(long limit, byte[] derivationKey, byte[] derivationContext) {
        this.limit = limit;
        this.derivationKey = derivationKey;
        this.derivationContext = derivationContext;
    }

    public final BoundRequest withLimit(long limit, byte[] derivationKey, byte[] derivationContext) {
        return new BoundRequest(limit, derivationKey, derivationContext);
    }
}
