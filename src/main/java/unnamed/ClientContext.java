package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The context a live social client runs in: its executors, the account table, the live table
 * handle it currently holds, the records committed by its controllers, the notification router,
 * and the network client, relay session and live configuration used for meeting transfers.
 * Errors and events are reported under a short code and kept as the last ones seen.
 */
public final class ClientContext implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(ClientContext.class);

    public final Object lock = new Object();
    public final Object stateLock = new Object();
    public final LinkedHashMap records = new LinkedHashMap();
    public final Executor executor;
    public final ThreadPoolExecutor pool;
    public final AccountTable store;
    public final ConditionHost conditions;
    public final UnsavedWithdrawalCache withdrawals;
    public final PreviewLoop previewLoop;
    public final BlockedContacts blockedContacts;
    public final NotifyRouter registry;
    public final NetworkClient networkClient;
    public final RelaySession relaySession;
    public final LiveConfig liveConfig;
    public volatile LiveTableHandle liveTable;
    /** The live data connection, while one is open; data streams are opened over it. */
    public volatile TunnelConnection activeConnection;
    /** The open data streams, by their managed session's route key. */
    public final java.util.concurrent.ConcurrentHashMap streams = new java.util.concurrent.ConcurrentHashMap();
    public volatile boolean closed;
    public volatile String lastError;
    public volatile String lastEvent;
    /** The account key tables are opened with; current() reads the one in use. */
    public volatile Task keys;
    /** Opens a table's live handle for this context, from the key and the table id. */
    public volatile Function2 tableOpener;

    public ClientContext(Executor executor, ThreadPoolExecutor pool, AccountTable store, ConditionHost conditions,
                         UnsavedWithdrawalCache withdrawals, PreviewLoop previewLoop, BlockedContacts blockedContacts,
                         NotifyRouter registry, NetworkClient networkClient, RelaySession relaySession, LiveConfig liveConfig) {
        this.executor = executor;
        this.pool = pool;
        this.store = store;
        this.conditions = conditions;
        this.withdrawals = withdrawals;
        this.previewLoop = previewLoop;
        this.blockedContacts = blockedContacts;
        this.registry = registry;
        this.networkClient = networkClient;
        this.relaySession = relaySession;
        this.liveConfig = liveConfig;
    }

    /** The key a controller's record is stored under: owner name, scope and record name. */
    public static String keyOf(Controller owner, String scope, String name) {
        return owner.name + "/" + scope + "/" + name;
    }

    /** The live table handle currently held, or null. */
    public final LiveTableHandle currentHandle() {
        return liveTable;
    }

    public final void clearHandle() {
        liveTable = null;
    }

    /** Makes tableId's live table, opened with key, the one held; the one held before is closed. */
    public final void switchTo(Object key, String tableId) {
        LiveTableHandle next = (LiveTableHandle) tableOpener.apply(key, tableId);
        LiveTableHandle previous;
        synchronized (lock) {
            if (closed) {
                next.close();
                throw new IllegalStateException("Check failed.");
            }
            previous = liveTable;
            liveTable = next;
        }
        if (previous != null && previous != next) {
            previous.close();
        }
    }

    /** True while the context is open. */
    public final boolean isActive() {
        return !closed;
    }

    /** Data streams are accepted while the context is ready. */
    public final boolean isAccepting() {
        return isReady();
    }

    /** True while the context is open and its executor pool is set. */
    public final boolean isReady() {
        return !closed && pool != null && !pool.isShutdown();
    }

    /** CURRENT_TABLE when the live table held belongs to this service id, else CONTACT. */
    public final ContactState contactStatus(String serviceId) {
        LiveTableHandle handle = liveTable;
        if (handle != null && serviceId.equals(handle.backend.relayOwner)) {
            return ContactState.CURRENT_TABLE;
        }
        return ContactState.CONTACT;
    }

    /**
     * Commits a record's new bytes: rejected once the context is closed, ALREADY_COMMITTED when
     * the same bytes are stored already; otherwise the task runs and the commit counts.
     */
    public final CommitOutcome commit(OfferRecord record, String kind, byte[] bytes, Task task) {
        synchronized (lock) {
            if (closed) {
                return CommitOutcome.REJECTED;
            }
            if (Arrays.equals(record.value, bytes)) {
                return CommitOutcome.ALREADY_COMMITTED;
            }
            if (task != null) {
                task.invoke();
            }
            LOG.debug("{} committed {}", kind, record.name);
            return CommitOutcome.COMMITTED;
        }
    }

    public final void reportError(String code) {
        lastError = code;
        LOG.warn("client error {}", code);
    }

    public final void reportEvent(String code) {
        lastEvent = code;
        LOG.info("client event {}", code);
    }

    public final void close() {
        synchronized (lock) {
            closed = true;
            liveTable = null;
        }
    }
}
