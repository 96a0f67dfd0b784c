package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lambdas of no arguments (Kotlin's Function0) over two captured values; mode picks the body.
 */
public final class Condition implements Thunk {
    public final int mode;
    public final Object first;
    public final Object second;

    public Condition(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 3: {
                // A cached stream chunk may still be read while its recovery session is usable
                // and its managed session active.
                RecoverySession session = (RecoverySession) this.first;
                return Boolean.valueOf(session.isUsable() && session.managed.isActive());
            }
            case 4: {
                // The session key may be used only while the pump session that found it is valid.
                PumpSession guard = (PumpSession) this.first;
                return Boolean.valueOf(guard.isValid());
            }
            case 6: {
                // The relay is handed on only while the table's consent still holds; a missing
                // relay stays null.
                Task relay = (Task) this.first;
                DispatchTask3 consentCheck = (DispatchTask3) this.second;
                if (!((Boolean) consentCheck.invoke()).booleanValue()) {
                    throw new ProtocolException2(ErrorReason.CONSENT_REQUIRED);
                }
                return relay != null ? relay.invoke() : null;
            }
            case 11: {
                // The third choice of the Tavolo media chooser: a PDF for the given participant.
                DraraNexTavoloActivity activity = (DraraNexTavoloActivity) this.first;
                Participant participant = (Participant) this.second;
                return new DispatchTask3(activity, DocumentType.PDF, participant, 18).invoke();
            }
            case 15: {
                // Follow-up of a note's table action: the table is read again, so the screen
                // shows the note's new state.
                TableController tableController = (TableController) this.first;
                tableController.refresh();
                return Unit.INSTANCE;
            }
            case 21: {
                // The durable intent of a meeting cleanup: it holds while the tenant's "cleanup-"
                // record is still in the persona store, which the cleanup run deletes last.
                IndexHost store = (IndexHost) this.first;
                String tenantId = (String) this.second;
                return Boolean.valueOf(store.db.contains("cleanup-".concat(tenantId)));
            }
            case 23: {
                // A listener may send only while its reception is open and not suspended, and the
                // controller's policy agrees.
                NotificationReception reception = (NotificationReception) this.first;
                Task policy = (Task) this.second;
                return Boolean.valueOf(!reception.closed.get() && !reception.suspended.get()
                        && ((Boolean) policy.invoke()).booleanValue());
            }
            case 24: {
                // Runs the wrapped task only while the scope is enabled, checked before and after.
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
            case 28: {
                // The first match of the pattern in the input from index 0, or null.
                RegexPattern regexPattern = (RegexPattern) this.first;
                CharSequence input = (CharSequence) this.second;
                Matcher matcher = ((Pattern) regexPattern.pattern).matcher(input);
                return matcher.find(0) ? new MatcherMatchResult(matcher, input) : null;
            }
            case 29:
                // The relay picker's "manage" action runs the task it was given.
                return ((Task) this.first).invoke();
            default:
                throw new IllegalArgumentException("Unknown mode " + this.mode);
        }
    }

    /** Waits for the job by running it here. */
    public final Object await() {
        return invoke();
    }
}
