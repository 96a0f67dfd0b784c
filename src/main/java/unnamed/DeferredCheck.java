/*
 * A deferred boolean check that, when invoked, reports whether the registry holds the key and the
 * lease is active. Its inputs are fixed at construction, but both are queried only at invoke time,
 * so the answer reflects their state then.
 */
package unnamed;

public final class DeferredCheck implements Task {
    public final int kind;
    public final KeyRegistry inCompletionQueue;
    public final String key;
    public final RelayAccountRuntimeLease targetIndex;

    public DeferredCheck(KeyRegistry keyRegistry, String str, RelayAccountRuntimeLease relayAccountRuntimeLease, int i) {
        this.kind = i;
        this.inCompletionQueue = keyRegistry;
        this.key = str;
        this.targetIndex = relayAccountRuntimeLease;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        RelayAccountRuntimeLease relayAccountRuntimeLease = this.targetIndex;
        String str = this.key;
        KeyRegistry keyRegistry = this.inCompletionQueue;
        boolean z = false;
        // Each branch of this switch applies the same test, so kind does not change the result.
        switch (i) {
            case 0:
                // The && short-circuits, so isActive is never called when the key is missing.
                if (keyRegistry.hasKey(str) && relayAccountRuntimeLease.isActive()) {
                    z = true;
                }
                return Boolean.valueOf(z);
            default:
                if (keyRegistry.hasKey(str) && relayAccountRuntimeLease.isActive()) {
                    z = true;
                }
                return Boolean.valueOf(z);
        }
    }
}
