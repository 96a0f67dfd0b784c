/*
 * Wraps a call to Basis.prepareCurrent with five captured arguments as a zero-argument function;
 * a() makes the call with the values stored here. The super call records arity 0, the owner class,
 * a name and a signature descriptor naming the target.
 */
package unnamed;

public final class PrepareOpeningFunction extends FunctionReference implements KotlinFunction0 {
    public final int variant;
    public final Basis provider;
    public final RelayClient relayClient;
    public final long timeoutMs;
    public final long deadlineMs;
    public final KotlinFunction0 fallback;

    public PrepareOpeningFunction(Basis basis, RelayClient relayClient, long timeoutMs, long deadlineMs, KotlinFunction0 fallback, int variant) {
        super(0, BinaryReader.class, "current", "prepare$current(Lorg/draranex/social/android/ControlOpeningProvider;Lorg/draranex/relay/DraraNexRelayClient;JJLkotlin/jvm/functions/Function0;)Z");
        this.variant = variant;
        // Both branches store the same five fields, so variant does not change what is stored.
        switch (variant) {
            case 1:
                this.provider = basis;
                this.relayClient = relayClient;
                this.timeoutMs = timeoutMs;
                this.deadlineMs = deadlineMs;
                this.fallback = fallback;
                return;
            default:
                this.provider = basis;
                this.relayClient = relayClient;
                this.timeoutMs = timeoutMs;
                this.deadlineMs = deadlineMs;
                this.fallback = fallback;
                return;
        }
    }

    @Override
    public final Object a() {
        // Both cases make the same call; the same five stored values are passed on each call to
        // a().
        switch (this.variant) {
            case 0:
                return Basis.prepareCurrent(this.provider, this.relayClient, this.timeoutMs, this.deadlineMs, this.fallback);
            default:
                return Basis.prepareCurrent(this.provider, this.relayClient, this.timeoutMs, this.deadlineMs, this.fallback);
        }
    }
}
