package unnamed;

import android.app.Activity;

import org.draranex.app.DraraNexApplication;

/**
 * One refresh run of a RefreshScheduler (mode 5), off the UI thread: reads the account again,
 * checks it is still the selection the run was started for, works out the recovery file status,
 * and hands both to the scheduler's callback on the UI thread. A run from an older generation
 * delivers nothing. When it ends, a refresh requested meanwhile starts.
 */
public final class AccountController implements Runnable {
    public final RefreshScheduler scheduler;
    public final long generation;
    public final ValueTriple selection;
    public final int mode;

    public AccountController(RefreshScheduler scheduler, long generation, ValueTriple selection, int mode) {
        this.scheduler = scheduler;
        this.generation = generation;
        this.selection = selection;
        this.mode = mode;
    }

    @Override
    public void run() {
        final RefreshScheduler scheduler = this.scheduler;
        Activity activity = scheduler.activity;
        AccountSnapshot current = null;
        RecoveryFileStatus status = null;
        try {
            DraraNexApplication app = (DraraNexApplication) activity.getApplication();
            current = (AccountSnapshot) app.submitTask(new MultiFunction2(11)).get();
            // A selection that changed meanwhile is left to the refresh its change requested.
            if (Objects2.equal(current.detail, this.selection.first) && Objects2.equal(current.expiresAt, this.selection.second)
                    && current.status == this.selection.third) {
                status = app.getStatsStore().buildUiState(current);
            }
        } catch (Exception e) {
            status = null;
        }
        activity.runOnUiThread(new ActionRunnable(35, this, new ValuePair(current, status)));
    }

    /**
     * On the UI thread: a run of the scheduler's current generation hands the account and its file
     * status to the callback, then starts the refresh requested meanwhile.
     */
    public final void deliver(AccountSnapshot account, RecoveryFileStatus fileStatus) {
        RefreshScheduler scheduler = this.scheduler;
        if (scheduler.generation != this.generation) {
            return;
        }
        scheduler.running = false;
        if (fileStatus != null && scheduler.requested) {
            scheduler.executorFactory.invoke(account, fileStatus);
        }
        if (scheduler.pending) {
            scheduler.pending = false;
            scheduler.requestRefresh();
        }
    }
}
