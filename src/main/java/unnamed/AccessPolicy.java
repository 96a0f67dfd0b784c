package unnamed;

import java.util.Iterator;

/**
 * Membership access to a recovery relay: the relay's service record (owner), the lease's
 * membership context (controller) and the lease's still-allowed check. Each channel it opens
 * authorizes requests at the relay's PROVISION endpoint and carries the membership header.
 */
public final class AccessPolicy {
    public final AccountRecord2 owner;
    public final RelayMembershipContext controller;
    public final ResourceCallTask allowed;

    public AccessPolicy(AccountRecord2 owner, RelayMembershipContext controller, ResourceCallTask allowed) {
        this.owner = owner;
        this.controller = controller;
        this.allowed = allowed;
    }

    /** A channel for one call; forProvision marks a provisioning call, which recovers no earlier operation. */
    public final ManagedResource openChannel(boolean forProvision) {
        RelayServiceEndpoint endpoint = null;
        for (Iterator it = this.owner.endpoints.iterator(); it.hasNext(); ) {
            RelayServiceEndpoint candidate = (RelayServiceEndpoint) it.next();
            if (candidate.kind == EventKind.PROVISION) {
                if (endpoint != null) {
                    ErrorReporter.throwIllegalArgument("Collection contains more than one matching element.");
                    return null;
                }
                endpoint = candidate;
            }
        }
        if (endpoint == null) {
            ThrowHelpers.throwNoSuchElement("Collection contains no element matching the predicate.");
            return null;
        }
        ProvisionGuard guard = new ProvisionGuard(
                Handle.connect(endpoint.host, endpoint.port, endpoint.sniHost, endpoint.channels),
                this.controller, GuardPurpose.PROVISION, this.allowed, null);
        return new ManagedResource(new MembershipHeaderSource(guard, this.allowed, forProvision), true, this.allowed);
    }
}
