package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The registry a relay account runtime and its leases hang on: the session, service record,
 * credentials, owner binding and membership context it hands out (through RegistryLookup), the
 * lease tracker and grant that bound it, the resources pending release, the peer entry it serves,
 * event executors registered with it and the principals' active bindings. Once closed it hands
 * out nothing and releases every pending resource.
 */
public class Registry implements AutoCloseable {
    public final LinkedHashSet pending = new LinkedHashSet();
    public final Set entries = new LinkedHashSet();
    public final Set executors = new LinkedHashSet();
    public final LinkedHashMap activeBindings = new LinkedHashMap();
    public volatile boolean closed;
    public ReleaseState owner;
    public LeaseTracker tracker;
    public Grant grant;
    public PeerRecord entry;
    public TimeSource clock;
    public SessionFactory sessionFactory;
    public RelaySession2 session;
    public AccountRecord2 connection;
    public RelayPrincipalCertificate credentials;
    public RelayOwnerBinding ownerBinding;
    public RelayMembershipContext membership;

    public Registry() {
    }

    public Registry(LeaseTracker tracker, Grant grant, RelaySession2 session, AccountRecord2 connection,
                    RelayPrincipalCertificate credentials, RelayOwnerBinding ownerBinding, RelayMembershipContext membership) {
        this.tracker = tracker;
        this.grant = grant;
        this.session = session;
        this.connection = connection;
        this.credentials = credentials;
        this.ownerBinding = ownerBinding;
        this.membership = membership;
    }

    /** Runs the lookup while the registry is open; a closed registry fails with REVOKED. */
    public final synchronized Object access(Supplier lookup) {
        if (closed) {
            RelayProtocol2.failWith(ConnectionErrorCode.REVOKED);
            throw null;
        }
        return lookup.invoke();
    }

    /** Drops every active principal binding, handing each to {@code released} for release. */
    public final synchronized void _deletePrincipal(List released) {
        released.addAll(activeBindings.values());
        activeBindings.clear();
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
    }
}
