package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Runnable whose mode picks the job: 1 flushes a writable stream channel, 6 refreshes the table
 * screen's active card row, 7 re-checks a recovery session's expiry, 8 closes a connection whose
 * close timed out, and 11 is a named state marker that does nothing when run.
 */
public final class SwitchRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public SwitchRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 1: {
                AbstractHttp2StreamChannel channel = (AbstractHttp2StreamChannel) this.target;
                if (channel.isWritable()) {
                    channel.flush();
                }
                return;
            }
            case 6:
                ((DraraNexTavoloActivity) this.target).refreshActiveSession();
                return;
            case 7:
                ((RecoverySession) this.target).scheduleExpiry();
                return;
            case 8:
                ((DelayedCloser) this.target).onComplete(null);
                return;
            default:
                return;
        }
    }

    @Override
    public final String toString() {
        return this.mode == 11 ? String.valueOf(this.target) : super.toString();
    }
}
