package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lambdas of no arguments (Kotlin's Function0) over two captured values; mode picks the body.
 */
public final class Condition implements Task {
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
            case 15: {
                // Follow-up of a note's table action: the note is selected on the host.
                TableController tableController = (TableController) this.first;
                NoteSelection model = (NoteSelection) this.second;
                tableController.host().select(model.name);
                return Unit.INSTANCE;
            }
            case 23: {
                // A listener may send only while its reception is open and not suspended, and the
                // controller's policy agrees.
                NotificationReception reception = (NotificationReception) this.first;
                Task policy = (Task) this.second;
                return Boolean.valueOf(!reception.closed.get() && !reception.suspended.get()
                        && ((Boolean) policy.invoke()).booleanValue());
            }
            case 28: {
                // The first match of the pattern in the input from index 0, or null.
                RegexPattern regexPattern = (RegexPattern) this.first;
                CharSequence input = (CharSequence) this.second;
                Matcher matcher = ((Pattern) regexPattern.pattern).matcher(input);
                return matcher.find(0) ? new MatcherMatchResult(matcher, input) : null;
            }
            default:
                throw new IllegalArgumentException("Unknown mode " + this.mode);
        }
    }
}
