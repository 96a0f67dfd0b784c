package unnamed;

import java.util.concurrent.atomic.AtomicLongArray;

/**
 * A transport opened over an available provider: it holds the provider, the session's secret
 * pair, the gate that must stay open for it to be used, and the per-direction sequence counters.
 * Its callers only build, hold and pass it on.
 */
public class GatedChannel {
    public final AsyncProvider provider;
    public final SecretPair secrets;
    public final AccessCheck gate;
    public final AtomicLongArray sequence;

    public GatedChannel(AsyncProvider provider, SecretPair secrets, AccessCheck gate, AtomicLongArray sequence) {
        this.provider = provider;
        this.secrets = secrets;
        this.gate = gate;
        this.sequence = sequence;
    }
}
