package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * A decompiled lambda with two captured values; kind picks the job.
 * 3: whether a cached stream chunk may still be read (its recovery session is usable and its
 *    managed session active).
 * 11: the third choice of the Tavolo media chooser, a PDF for the given participant.
 * 24: runs the wrapped task only while the scope is enabled, checked before and after.
 */
public final class DispatchTask8 implements Thunk {
    public final Object first;
    public final Object second;
    public final int kind;

    public DispatchTask8(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 3: {
                RecoverySession session = (RecoverySession) this.first;
                return Boolean.valueOf(session.isUsable() && session.managed.isActive());
            }
            case 11: {
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.first;
                Participant participant = (Participant) this.second;
                return new DispatchTask3(activity, DocumentType.PDF, participant, 18).invoke();
            }
            default: {
                CloseableScope scope = (CloseableScope) this.first;
                Task task = (Task) this.second;
                ResourceCallTask flag = scope.enabledFlag;
                if (!((Boolean) flag.call()).booleanValue()) {
                    ThrowHelpers.throwWrappedDecode(SyncStatus.SERVICE);
                    return null;
                }
                Object result = task.invoke();
                if (!((Boolean) flag.call()).booleanValue()) {
                    ThrowHelpers.throwWrappedDecode(SyncStatus.SERVICE);
                    return null;
                }
                return result;
            }
        }
    }

    /** Waits for the job by running it here. */
    public final Object await() {
        return invoke();
    }
}
