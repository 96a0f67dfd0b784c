package unnamed;

import android.net.Uri;

/**
 * Runs a recovery document step for one document URI: the document step of DispatchTask3 under
 * the same kind (1), to which it hands on. The persistable read and write grant of the URI is
 * taken first, the step runs only with it, and a grant this step took is released again when the
 * step fails.
 */
public final class DocumentTask implements Task {
    public final Uri uri;
    public final RecoveryDocumentManager manager;
    public final Task step;
    public final int mode;

    public DocumentTask(Uri uri, RecoveryDocumentManager manager, Task step, int mode) {
        this.uri = uri;
        this.manager = manager;
        this.step = step;
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        return new DispatchTask3(uri, manager, step, mode).invoke();
    }
}
