package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The registry a relay account runtime and its leases hang on: the session, service record,
 * credentials, owner binding and membership context it hands out (through RegistryLookup), the
 * lease tracker and grant that bound it, the resources pending release, the lease it serves,
 * and event executors registered with it. Once closed it hands
 * out nothing and releases every pending resource.
 */
public class Registry implements AutoCloseable {
    public final LinkedHashSet pending = new LinkedHashSet();
    public final Set entries = new LinkedHashSet();
    public final Set executors = new LinkedHashSet();
    public volatile boolean closed;
    public LeaseTracker tracker;
    public Grant grant;
    public RelayLease entry;
    // The lease, under the name its release step reads it by (its entries and use count).
    public RelayLease owner;
    public RelaySession2 session;
    public AccountRecord2 connection;
    public RelayPrincipalCertificate credentials;
    public RelayOwnerBinding ownerBinding;
    public RelayMembershipContext membership;
    public RelayServiceOwner serviceOwner;

    public Registry() {
    }

    /**
     * The runtime one principal acquisition hands out: the owner and the lease it granted, with
     * the service record, the principal's certificate, the owner binding, the relay session and its
     * membership context read from the lease. Its resources are tracked on the owner's clock under
     * a grant that ends with the lease's window, and releasing the lease closes it.
     */
    public Registry(RelayServiceOwner serviceOwner, RelayLease lease) {
        this.serviceOwner = serviceOwner;
        this.entry = this.owner = lease;
        this.tracker = new LeaseTracker(serviceOwner.clock);
        this.grant = new Grant(new Grant.GrantTerms(lease.certificate.generation), lease.validUntil);
        lease.pending.add(this);
        this.connection = lease.connection;
        this.credentials = lease.session != null ? lease.session.certificate : null;
        this.ownerBinding = lease.ownerBinding;
        this.session = lease.handle.channel;
        this.membership = lease.handle.channel.handler;
    }

    /** Runs the lookup while the registry is open; a closed registry fails with REVOKED. */
    public final synchronized Object access(Supplier lookup) {
        if (closed) {
            RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
            throw null;
        }
        return lookup.invoke();
    }


    /** Closes once: every pending resource is released, failures ignored. */
    @Override
    public void close() {
        ArrayList toRelease;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            toRelease = new ArrayList(pending);
            pending.clear();
        }
        for (Object item : toRelease) {
            if (item instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) item).close();
                } catch (Exception ignored) {
                }
            }
        }
        // The resources adopted under the grant go with it.
        if (grant != null) {
            grant.revoke();
        }
        if (tracker != null) {
            tracker.close();
        }
    }
}
