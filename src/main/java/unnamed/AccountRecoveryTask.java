/*
 * A two-stage task that restores an account's recovery receipt from a document at a URI. Mode 0
 * wraps a mode 1 copy of itself in a DocumentTask and runs it through the repository's in-flight
 * tracker, then zeroes the secret and password whatever the outcome. Mode 1 waits for an
 * AccountRefresh of the snapshot, optionally reads the document and passes it with the password to
 * a SwitchTask2, then, holding the tracker's lock object, checks the current account against the
 * snapshot and persists the receipt. Checked exceptions escape unwrapped through sneakyThrow.
 */
package unnamed;

import android.app.Application;
import android.net.Uri;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexApplication;

/**
 * Recovers an account from the recovery document at a URI. Mode 0 hands a mode 1 task to the
 * document manager and wipes the secret and password afterwards.
 */
public final class AccountRecoveryTask implements Task {
    /**
     * Set to 0 by the first constructor and 1 by the second; both take the same seven values in
     * different orders, so the argument order alone decides which stage runs.
     */
    public final int mode;
    public final DraraNexAccountActivity activity;
    public final boolean waitForSync;
    public final Uri uri;
    public final RecoveryDocumentManager repository;
    /**
     * The mode 1 copy built in call receives this same array and the same password array, not
     * copies, so mode 0's zeroing clears what the inner task was given.
     */
    public final byte[] secret;
    public final AccountSnapshot account;
    public final char[] password;

    public AccountRecoveryTask(
        RecoveryDocumentManager repository,
        Uri uri,
        byte[] secret,
        char[] password,
        DraraNexAccountActivity activity,
        boolean waitForSync,
        AccountSnapshot account
    ) {
        this.mode = 0;
        this.repository = repository;
        this.uri = uri;
        this.secret = secret;
        this.password = password;
        this.activity = activity;
        this.waitForSync = waitForSync;
        this.account = account;
    }

    public AccountRecoveryTask(
        DraraNexAccountActivity activity,
        boolean waitForSync,
        Uri uri,
        RecoveryDocumentManager repository,
        byte[] secret,
        AccountSnapshot account,
        char[] password
    ) {
        this.mode = 1;
        this.activity = activity;
        this.waitForSync = waitForSync;
        this.uri = uri;
        this.repository = repository;
        this.secret = secret;
        this.account = account;
        this.password = password;
    }

    @Override
    public Object call() {
        try {
            switch (mode) {
                case 0: {
                    try {
                        AccountRecoveryTask next = new AccountRecoveryTask(
                            activity,
                            waitForSync,
                            uri,
                            repository,
                            secret,
                            account,
                            password
                        );
                        // The DocumentTask carries the uri, the repository and the mode 1 task;
                        // whatever runLocked returns is cast to AccountSnapshot and becomes this
                        // call's result.
                        return (AccountSnapshot) repository.inFlightTracker.runLocked(
                            new DocumentTask(uri, repository, next, 1)
                        );
                    } finally {
                        // Zeroing sits in finally, so secret and password are wiped even when
                        // runLocked throws.
                        Arrays.fill(secret, (byte) 0);
                        Arrays.fill(password, '\0');
                    }
                }
                default: {
                    // Blocks on get() until the AccountRefresh finishes; a failure there escapes
                    // through the outer catch before anything is downloaded or persisted.
                    Application application = activity.getApplication();
                    ((DraraNexApplication) application).submitTask(new AccountRefresh(account)).get();

                    if (waitForSync) {
                        final ThreadPoolExecutor executor = Downloader.EXECUTOR;
                        final UriTask reader = new UriTask(activity, uri, 0);
                        // Only when waitForSync is set: the document bytes are read from the uri
                        // and handed with the password to SwitchTask2, whose result is awaited
                        // before going on.
                        final byte[] downloaded = Downloader.download(
                            new NoopSupplier(17),
                            reader
                        );
                        try {
                            Application application1 = activity.getApplication();
                            Long recoveredId = (Long)
                                ((DraraNexApplication) application1).submitTask(new SwitchTask2(password, downloaded, 7))
                                .get();
                        } finally {
                            // The downloaded document is zeroed even when the switch task fails.
                            Arrays.fill(downloaded, (byte) 0);
                        }
                    }

                    final PasswordHolder holder = new PasswordHolder(password, 0);

                    // Holding this object makes fetching the current account, comparing it and
                    // persisting the receipt a single step for any other code that synchronizes on
                    // the same object.
                    Object writeLock = repository.inFlightTracker.first;
                    synchronized (writeLock) {
                        AccountSnapshot current = (AccountSnapshot) repository.app.submitTask(new MultiFunction2(11)).get();
                        // When sameReceipt reports that the snapshot and the freshly fetched
                        // account differ, recovery stops with an IllegalStateException instead of
                        // writing over a changed account.
                        if (!RecoveryDocumentManager.sameReceipt(
                            account,
                            current
                        )) {
                            throw new IllegalStateException("RECOVERY_DOCUMENT_ACCOUNT_CHANGED");
                        }

                        return repository.persistReceiptFor(
                            uri,
                            secret,
                            current,
                            holder
                        );
                    }
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, is rethrown as the same object without being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows checked exceptions without declaring them. */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // Generic erasure turns this cast into a no-op at runtime, so the original throwable
        // itself is thrown.
        throw (E) thrown;
    }
}
