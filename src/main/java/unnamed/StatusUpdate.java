package unnamed;

/**
 * A result handed back to the main thread, checked there against the request it answers.
 *
 * With a RefreshScheduler owner (kind 6) it closes one refresh run: token is the scheduler
 * generation the run started at, first the account read again (null when the read failed) and
 * second the selection (detail, expiry, status) the run was for. A run from an older generation
 * delivers nothing; otherwise the scheduler is no longer running, the account and its recovery
 * file status go to the scheduler's callback when the account is still the selection, and a
 * refresh requested meanwhile starts.
 *
 * With a TableController owner it reports the live session count of a table: token is the
 * controller's request counter when the count was taken, first the two-argument listener, second the
 * session found (may be null) and count the number of live sessions. A count from an older request
 * is dropped; the listener receives session and count as its two arguments.
 */
public final class StatusUpdate implements Runnable {
    public final Object owner;
    public final long token;
    public final Object first;
    public final Object second;
    public final int count;

    public StatusUpdate(Object owner, long token, Object first, Object second, int count) {
        this.owner = owner;
        this.token = token;
        this.first = first;
        this.second = second;
        this.count = count;
    }

    @Override
    public final void run() {
        if (this.owner instanceof RefreshScheduler) {
            finishRefresh((RefreshScheduler) this.owner);
        } else {
            reportSessions((TableController) this.owner);
        }
    }

    private void finishRefresh(RefreshScheduler scheduler) {
        if (scheduler.generation != this.token) {
            return;
        }
        scheduler.running = false;
        AccountSnapshot account = (AccountSnapshot) this.first;
        ValueTriple selection = (ValueTriple) this.second;
        if (account != null && scheduler.requested && selection != null
                && Objects2.equal(account.detail, selection.first) && Objects2.equal(account.expiresAt, selection.second)
                && account.status == selection.third) {
            org.draranex.app.DraraNexApplication app = (org.draranex.app.DraraNexApplication) scheduler.activity.getApplication();
            RecoveryFileStatus status = app.getStatsStore().buildUiState(account);
            if (status != null) {
                scheduler.executorFactory.invoke(account, status);
            }
        }
        if (scheduler.pending) {
            scheduler.pending = false;
            scheduler.requestRefresh();
        }
    }

    private void reportSessions(TableController controller) {
        if (controller.requestCounter.get() != this.token) {
            return;
        }
        KotlinFunction2 listener = (KotlinFunction2) this.first;
        if (listener != null) {
            listener.c(this.second, Integer.valueOf(this.count));
        }
    }
}
