/*
 * Keeps the state of a recovery file saved to a document URI. The constructor restores the last
 * receipt, a pending write, a document id and an uncertain flag from SharedPreferences into a
 * RecoveryStateUpdater, and starts a periodic RecoveryDocumentTask. loadReceipt gets an account
 * snapshot and the file bytes from the application's task, and persistReceiptFor writes them
 * through the WriteGuard while pendingReceipt is set. A failed write is kept in inFlightReceipt.
 * buildUiState combines these receipts, the stored write and the automatic-save count with an
 * account snapshot into a RecoveryFileStatus with its status text.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.draranex.app.DraraNexApplication;

/**
 * Gestisce il file di recupero e lo stato del suo salvataggio.
 */
public final class RecoveryDocumentManager {
    public final DraraNexApplication app;
    public final RecoveryStateUpdater state;
    public final CopyOnWriteArraySet listeners;
    public final SharedPreferences prefs;
    /**
     * A true value means a refresh task is already posted, so scheduleRefresh posts no more.
     */
    public final AtomicBoolean refreshQueued;
    public final Handler mainHandler;
    public final WriteGuard guard;
    public final ScheduledExecutorService scheduler;
    /**
     * Its second value is an AtomicInteger read as the count of automatic saves in progress, and
     * its first value is the monitor drainInFlight locks on.
     */
    public final DualHolder inFlightTracker;
    /**
     * Set only while persistReceiptFor runs its guarded write; buildUiState uses it to show the
     * save-in-progress text.
     */
    public volatile ReceiptHeader pendingReceipt;
    /**
     * Set to the header of a write that threw; buildUiState uses it only while it matches the
     * account and guard.active is true.
     */
    public volatile ReceiptHeader inFlightReceipt;
    public volatile boolean hasPendingRefresh;

    /**
     * Compares the snapshot's detail and expiry with the header's account and epoch.
     */
    public static boolean matchesReceipt(ReceiptHeader header, AccountSnapshot snapshot) {
        return Objects2.equal(snapshot != null ? snapshot.detail : null, header.account)
                && Objects2.equal(snapshot.expiresAt, header.epoch);

    }
    /**
     * Both fields of recordA must be non-null, so a null in recordA gives false even when recordB
     * holds the same nulls.
     */
    public static boolean sameReceipt(AccountSnapshot recordA, AccountSnapshot recordB) {
        String detailA = recordA.detail;
        Long expiryA = recordA.expiresAt;
        return detailA != null && expiryA != null && detailA.equals(recordB.detail) && expiryA.equals(recordB.expiresAt);
    }

    // Accoda al massimo un aggiornamento alla volta sul thread principale.
    public final void scheduleRefresh() {
        // compareAndSet lets concurrent callers post at most one task while the flag stays set.
        if (!refreshQueued.compareAndSet(false, true)) return;
        RecoveryDocumentTask task = new RecoveryDocumentTask(this, 0);
        mainHandler.post(task);
    }

    public RecoveryDocumentManager(DraraNexApplication app) {
        this.app = app;
        prefs = app.getSharedPreferences("draranex_recovery_file", Context.MODE_PRIVATE);
        scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory3(2));
        mainHandler = new Handler(Looper.getMainLooper());
        listeners = new CopyOnWriteArraySet();
        refreshQueued = new AtomicBoolean();
        RecoveryDefaults defaultState = RecoveryDefaults.DEFAULT;
        guard = new WriteGuard();
        inFlightTracker = new DualHolder(7);
        String detail = prefs.getString("account", null);
        String documentUri = prefs.getString("location", null);
        ReceiptHeader persistedReceipt = null;
        // A receipt is restored only when both account and location are stored.
        if (detail != null && documentUri != null) {
            // The contains check keeps a missing epoch as null instead of 0; such a receipt makes
            // persistedUncertain true below.
            Long expiresAt = prefs.contains("epoch")
                    ? prefs.getLong("epoch", 0)
                    : null;
            persistedReceipt = new ReceiptHeader(detail, expiresAt, documentUri);
        }
        RecoveryDocumentWrite persistedWrite = null;
        String pendingToken = prefs.getString("pending_token", null);
        // A pending write is restored only when token, account, location and epoch are all stored;
        // otherwise it is dropped.
        if (pendingToken != null) {
            String pendingDetail = prefs.getString("pending_account", null);
            String pendingDocument = prefs.getString("pending_location", null);
            if (pendingDetail != null && pendingDocument != null && prefs.contains("pending_epoch")) {
                long pendingExpiresAt = prefs.getLong("pending_epoch", 0);
                persistedWrite = new RecoveryDocumentWrite(
                        pendingToken,
                        new ReceiptHeader(pendingDetail, pendingExpiresAt, pendingDocument)
                );
            }
        }
        String persistedDocumentId = prefs.getString("description", null);
        boolean persistedUncertain = prefs.getBoolean("uncertain", false)
                || persistedReceipt != null && persistedReceipt.epoch == null;
        // This callback, bound to persistReceipt, is handed to the RecoveryStateUpdater along with
        // the restored state.
        SwitchingTask persist = new SwitchingTask(1,
                this, RecoveryDocumentManager.class, "persistReceipt",
                "persistReceipt(Lorg/draranex/app/RecoveryDocumentReceipt;)V", 5
        );
        RecoveryDocumentReceipt persistedState = new RecoveryDocumentReceipt(persistedReceipt, persistedDocumentId, persistedUncertain, persistedWrite);
        state = new RecoveryStateUpdater(persistedState, persist);
        // The first run comes 5 s after construction, and each later run 10 s after the previous
        // one ends, on the scheduler's single thread.
        scheduler.scheduleWithFixedDelay(new RecoveryDocumentTask(this, 2), 5L, 10L, TimeUnit.SECONDS);
    }


    /**
     * Returns the stored location only when it belongs to this account and the app still holds a
     * persisted read and write grant on it.
     */
    public final Uri getAccessibleUri(AccountSnapshot snapshot) {
        ReceiptHeader instance = findCurrentReceipt(snapshot);
        if (instance != null) {
            Uri parse = Uri.parse(instance.location);
            if (parse == null || !hasPersistedPermission(parse)) {
                return null;
            }
            return parse;
        }
        return null;
    }

    public final ReceiptHeader findCurrentReceipt(AccountSnapshot account) {
        // Only the stored receipt is considered; pending and in-flight receipts are ignored, and a
        // null account or detail gives null.
        ReceiptHeader receipt = state.state.sender;
        if (receipt != null) {
            String detail = account != null ? account.detail : null;
            if (detail != null && Objects2.equal(receipt.account, detail)) {
                return receipt;
            }
            return null;
        }
        return null;
    }

    /**
     * Ottiene lo stato dell'account e il contenuto da scrivere, poi salva il file nella destinazione.
     */
    public final AccountSnapshot loadReceipt(Uri uri, AccountSnapshot snapshot) {
        AccountSnapshot snapshot2;
        byte[] bytes;
        try {
            ReceiptSnapshotTask dispatchTask = new ReceiptSnapshotTask(this, snapshot);
            // get blocks the caller until the application's task finishes; any failure is rethrown
            // unchanged through sneakyThrow.
            Object futureValue = app.submitTask(dispatchTask).get();
            ValuePair pair = (ValuePair) futureValue;
            // The task returns a pair of the account snapshot and the file bytes.
            snapshot2 = (AccountSnapshot) pair.first;
            bytes = (byte[]) pair.second;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        try {
            ThrowHelpers throwHelpers = new ThrowHelpers(17);
            return persistReceiptFor(uri, bytes, snapshot2, throwHelpers);
        } finally {
            // The bytes are wiped whether the write succeeds or throws.
            ByteArrays.wipe(bytes);
        }
    }

    /**
     * Calcola lo stato del file di recupero da mostrare all'utente.
     */
    public final RecoveryFileStatus buildUiState(AccountSnapshot account) {
        RecoveryDocumentReceipt state = this.state.state;
        ReceiptHeader receipt = state.sender;
        // The stored receipt counts only if it belongs to the account's detail.
        if (receipt == null || (account != null ? account.detail : null) == null
                || !Objects2.equal(receipt.account, account.detail)) {
            receipt = null;
        }
        RecoveryDocumentWrite write = state.proof;
        // The stored write counts only if its header matches the account's detail and expiry.
        if (write != null && !matchesReceipt(write.writeToken, account)) {
            write = null;
        }
        ReceiptHeader inFlightReceipt = this.inFlightReceipt;
        if (inFlightReceipt != null) {
            boolean matched = matchesReceipt(inFlightReceipt, account);
            // An in-flight receipt counts only while it matches the account and the write guard is
            // still active.
            if (!matched || !guard.active) {
                inFlightReceipt = null;
            }
        }
        // Vero se la ricevuta salvata non corrisponde più allo stato attuale dell'account.
        boolean stateChanged;
        // Example: receipt epoch 100, state not complete, and account expiry 120 gives true, while
        // 100 gives false. A complete state, a receipt without epoch or a null account also gives
        // true.
        if (receipt != null) {
            Long expectedExpiry = receipt.epoch;
            if (!state.complete && expectedExpiry != null && account != null) {
                Long actualExpiry = account.expiresAt;
                stateChanged = actualExpiry == null || expectedExpiry.longValue() != actualExpiry.longValue();
            } else {
                stateChanged = true;
            }
        } else {
            stateChanged = false;
        }
        boolean destinationChanged;
        // True when the stored write names a different account or location than the stored
        // receipt, while the receipt still matches the account state.
        if (write != null) {
            ReceiptHeader proof = write.writeToken;
            destinationChanged = receipt != null
                    && (!Objects2.equal(proof.account, receipt.account) || !proof.location.equals(receipt.location))
                    && !stateChanged;
        } else {
            destinationChanged = false;
        }
        // The account state has moved on since the stored receipt, or a write is stored with no
        // usable receipt.
        boolean rotationUnsettled = stateChanged || write != null && receipt == null;
        boolean hasKit = account != null
                && account.status != KitState.ABSENT
                && !account.needsKit;
        boolean byoAvailable = account != null && !account.byoUnavailable;
        boolean regenerationRequired = account != null && account.regenerationRequired;
        boolean persistedProofUsable = false;
        // Permission is checked only for the stored receipt's location.
        if (receipt != null) {
            Uri uri = Uri.parse(receipt.location);
            uri.getClass();
            persistedProofUsable = hasPersistedPermission(uri);
        }
        ReceiptHeader savedReceipt = pendingReceipt;
        boolean pendingProofForVisibleState = savedReceipt != null && matchesReceipt(savedReceipt, account);
        // A positive count means an automatic save is running, which changes both the text and
        // userSaveNeeded.
        boolean autoSaveInFlight = ((AtomicInteger) inFlightTracker.second).get() > 0;
        boolean manualSaveInFlight = write != null || inFlightReceipt != null;
        String documentId = receipt != null ? state.documentId : null;
        boolean autoSavePossible = hasKit && byoAvailable && !rotationUnsettled;
        boolean hasSecurityInterventionRequired = regenerationRequired && persistedProofUsable;
        String statusText;
        // Cases are tried in order: missing kit without a pending proof, then a pending proof,
        // then the rest. Example: kit present, no pending proof, nothing in flight, no destination
        // or rotation change, no regeneration and automatic save possible gives "Ultimo file
        // verificato."
        if (!hasKit && !pendingProofForVisibleState) {
            statusText = "Il file di recupero non è ancora verificato. Completa il salvataggio.";
        } else if (pendingProofForVisibleState) {
            statusText = "Salvataggio e verifica del file in corso…";
        } else {
            String retainedMessage = "L’ultimo tentativo non è riuscito. Il file precedente resta verificato. ";
            String failedNewSave = "Il nuovo salvataggio non è riuscito. Il file precedente resta verificato. ";
            // While an automatic save runs, a prefix describing the state is followed by a request
            // to finish or cancel the manual save.
            if (autoSaveInFlight) {
                String pendingTransactionMessage = destinationChanged && autoSavePossible
                        ? failedNewSave
                        : destinationChanged
                        ? "Il nuovo salvataggio non è riuscito. Ci sono ancora modifiche da salvare. "
                        : manualSaveInFlight && autoSavePossible
                        ? retainedMessage
                        : rotationUnsettled
                        ? "Il file non è ancora verificato. "
                        : autoSavePossible ? "File aggiornato e verificato. " : "Ci sono modifiche da salvare. ";
                statusText = pendingTransactionMessage
                        + "Completa o annulla il salvataggio manuale per riprendere quello automatico.";
            } else {
                statusText = destinationChanged
                        ? (!autoSavePossible ? "Il nuovo salvataggio non è riuscito. " : failedNewSave)
                        + "Riprova a scegliere dove salvarlo."
                        : manualSaveInFlight && autoSavePossible
                        ? retainedMessage + (hasSecurityInterventionRequired
                        ? "Riproveremo mentre l’app è aperta e sbloccata."
                        : "Riprova il salvataggio.")
                        : !rotationUnsettled && !manualSaveInFlight
                        ? regenerationRequired && !persistedProofUsable
                        ? (autoSavePossible ? "Ultimo file verificato. " : "Il file va aggiornato. ") + "Scegli una destinazione accessibile per l’aggiornamento automatico."
                        : !autoSavePossible && hasSecurityInterventionRequired
                        ? "Modifiche da salvare. Il file si aggiornerà mentre l’app è aperta e sbloccata."
                        : !autoSavePossible
                        ? "Il file va aggiornato. Salva una versione aggiornata."
                        : hasSecurityInterventionRequired
                        ? "File aggiornato e verificato. Aggiornamento automatico attivo."
                        : "Ultimo file verificato."
                        : hasSecurityInterventionRequired
                        ? "L’ultimo salvataggio non è verificato. Riproveremo mentre l’app è aperta e sbloccata."
                        : "L’ultimo salvataggio non è verificato. Scegli dove salvare il file e riprova.";
            }
        }
        // Always false when a pending proof matches. Otherwise it is true when the kit is missing,
        // an automatic save runs or the destination changed. Without security intervention it is
        // also true when automatic saving is impossible or regeneration is required.
        boolean userSaveNeeded = !pendingProofForVisibleState && (
                !hasKit
                        || autoSaveInFlight
                        || destinationChanged
                        || !hasSecurityInterventionRequired && (!autoSavePossible || regenerationRequired));
        return new RecoveryFileStatus(autoSavePossible, userSaveNeeded, statusText, documentId, hasSecurityInterventionRequired, pendingProofForVisibleState, autoSaveInFlight);
    }

    /**
     * Esegue l'operazione solo se non ci sono salvataggi in corso.
     */
    public final void drainInFlight() {
        // The task runs only when the count is at most zero, and it runs while holding the first
        // value's monitor.
        DualHolder holder = inFlightTracker;
        DispatchTask6 task = new DispatchTask6(9, this);
        holder.getClass();
        synchronized (holder.first) {
            if (((AtomicInteger) holder.second).get() <= 0) task.get();
        }
    }

    /**
     * Needs an exact URI match holding both read and write permission; any exception from the
     * content resolver gives false.
     */
    public final boolean hasPersistedPermission(Uri uri) {
        Object result;
        try {
            List<UriPermission> permissions = app.getContentResolver().getPersistedUriPermissions();
            permissions.getClass();
            boolean granted = false;
            if (!permissions.isEmpty()) {
                Iterator<UriPermission> it = permissions.iterator();
                while (it.hasNext()) {
                    UriPermission uriPermission = it.next();
                    if (Objects2.equal(uriPermission.getUri(), uri)
                            && uriPermission.isReadPermission()
                            && uriPermission.isWritePermission()) {
                        granted = true;
                        break;
                    }
                }
            }
            result = granted;
        } catch (Throwable th) {
            result = new ResultFailureValue(th);
        }
        return (Boolean) (result instanceof ResultFailureValue ? Boolean.FALSE : result);
    }

    /*
     * Scrive il file nella destinazione indicata. Durante la scrittura la ricevuta resta in attesa;
     * se la scrittura fallisce viene ricordata come tentativo non riuscito.
     */
    public final AccountSnapshot persistReceiptFor(Uri targetUri, byte[] transcript, AccountSnapshot restoredAccount, BinaryOperation understanding) {
        // The header needs a non-null account detail and expiry; otherwise throwIllegalState is
        // called with "Required value was null.".
        ReceiptHeader header;
        String accountDetail = restoredAccount.detail;
        if (accountDetail != null) {
            Long expiresAt = restoredAccount.expiresAt;
            if (expiresAt != null) {
                String documentUri = targetUri.toString();
                documentUri.getClass();
                header = new ReceiptHeader(accountDetail, expiresAt, documentUri);
            } else {
                ThrowHelpers.throwIllegalState("Required value was null.");
                return null;
            }
        } else {
            ThrowHelpers.throwIllegalState("Required value was null.");
            return null;
        }
        // Only content URIs with a persisted grant are written; otherwise the error
        // "DOCUMENT_PERMISSION_UNAVAILABLE" is raised before any state changes.
        if (!Objects2.equal(targetUri.getScheme(), "content")
                || !hasPersistedPermission(targetUri)) {
            ThrowHelpers.throwIllegalState("DOCUMENT_PERMISSION_UNAVAILABLE");
            return null;
        }
        // pendingReceipt is set and a refresh is posted before the write, so the UI can show
        // progress.
        pendingReceipt = header;
        scheduleRefresh();
        try {
            Object result = guard.execute(new DispatchTask7(this,
                    header, targetUri, transcript, understanding, 1));
            // The guarded write must return a non-null snapshot.
            result.getClass();
            return (AccountSnapshot) result;
        } catch (Exception error) {
            // A failed write is recorded before the rethrow, so buildUiState can report it while
            // the guard is active.
            inFlightReceipt = header;
            throw error;
        } finally {
            // Cleared on every exit, with a second refresh so the UI drops the progress state.
            pendingReceipt = null;
            scheduleRefresh();
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
