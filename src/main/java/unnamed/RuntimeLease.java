/*
 * Lease on a relay entry held for an owner; both run and close go through the owner's runLocked,
 * passing actions that carry this lease and the owner. The released flag and handles set are state
 * kept alongside the lease.
 */
package unnamed;

import java.util.LinkedHashSet;

public final class RuntimeLease implements AutoCloseable {

    public final RelayServiceOwner owner;
    public final RelayEntry relayEntry;
    public boolean released;
    public final LinkedHashSet handles = new LinkedHashSet();

    public RuntimeLease(RelayServiceOwner owner, RelayEntry relayEntry) {
        this.owner = owner;
        this.relayEntry = relayEntry;
    }

    /**
     * The action is wrapped together with this lease and the owner before it reaches runLocked,
     * and whatever runLocked returns is returned.
     */
    public final Object run(Task action) {
        RelayServiceOwner relayService = owner;
        return relayService.runLocked(new DispatchAction(this, relayService, action, 11));
    }

    @Override
    public final void close() {
        RelayServiceOwner relayService = owner;
        relayService.runLocked(new MultiActionFunction(this, relayService, 19));
    }

    @Override
    public final String toString() {
        // Prints a fixed string, so neither the owner nor the relay entry appears in string
        // output.
        return "RelayServiceRuntimeLease(REDACTED)";
    }
}
