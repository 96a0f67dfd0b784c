/*
 * Adapts BinaryOperation targets to java.util.function.BiConsumer. accept casts the stored target
 * to the concrete class its case index names, then calls invoke(x, y) on it. Index and target are
 * fixed at construction, so a mismatched pair fails with a ClassCastException only when accept
 * runs. Indexes 10, 11 and every index outside 0 to 28 go to FutureCompleter2, and 26 calls
 * through the BinaryOperation type with no cast.
 */
package unnamed;

import java.util.function.BiConsumer;

public final class BiConsumerDispatcher implements BiConsumer {
    /**
     * Selects the cast in accept and must agree with the runtime class of target; for example, 5
     * needs a ZeroingCompletionHandler and 16 a PrepareTask.
     */
    public final int caseIndex;
    /**
     * Receives every call made through accept; its declared type is only the common
     * BinaryOperation, so the switch supplies the concrete type.
     */
    public final BinaryOperation target;

    public BiConsumerDispatcher(BinaryOperation target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final void accept(Object x, Object y) {
        int caseIndex = this.caseIndex;
        BinaryOperation target = this.target;

        // Several indexes share a class: SyncStep for 0, 7, 14, 15 and 17; CallbackDispatcher for
        // 2, 22 and 27; CaseTask for 18, 24 and 28; PresenceRecorder for 9 and 12; NotifyOpenTask
        // for 8 and 13.
        switch (caseIndex) {
            case 0: {
                ((SyncStep) target).invoke(x, y);

                break;
            }
            case 1: {
                ((SessionCleanup) target).invoke(x, y);

                break;
            }
            case 2: {
                ((CallbackDispatcher) target).invoke(x, y);

                break;
            }
            case 3: {
                ((NoteDigestCheck) target).invoke(x, y);

                break;
            }
            case 4: {
                ((BufferWiper) target).invoke(x, y);

                break;
            }
            case 5: {
                ((ZeroingCompletionHandler) target).invoke(x, y);

                break;
            }
            case 6: {
                ((ErrorReporter) target).invoke(x, y);

                break;
            }
            case 7: {
                ((SyncStep) target).invoke(x, y);

                break;
            }
            case 8: {
                ((NotifyOpenTask) target).invoke(x, y);

                break;
            }
            case 9: {
                ((PresenceRecorder) target).invoke(x, y);

                break;
            }
            // 10 and 11 cast to the same class as the default branch, so any target valid for one
            // is valid for the other.
            case 10: {
                ((FutureCompleter2) target).invoke(x, y);

                break;
            }
            case 11: {
                ((FutureCompleter2) target).invoke(x, y);

                break;
            }
            case 12: {
                ((PresenceRecorder) target).invoke(x, y);

                break;
            }
            case 13: {
                ((NotifyOpenTask) target).invoke(x, y);

                break;
            }
            case 14: {
                ((SyncStep) target).invoke(x, y);

                break;
            }
            case 15: {
                ((SyncStep) target).invoke(x, y);

                break;
            }
            case 16: {
                ((PrepareTask) target).invoke(x, y);

                break;
            }
            case 17: {
                ((SyncStep) target).invoke(x, y);

                break;
            }
            case 18: {
                ((CaseTask) target).invoke(x, y);

                break;
            }
            case 19: {
                ((StepDispatcher) target).invoke(x, y);

                break;
            }
            case 20: {
                ((ReleaseAction2) target).invoke(x, y);

                break;
            }
            case 21: {
                ((TaskDispatcher2) target).invoke(x, y);

                break;
            }
            case 22: {
                ((CallbackDispatcher) target).invoke(x, y);

                break;
            }
            case 23: {
                ((OpenStreamCleanup) target).invoke(x, y);

                break;
            }
            case 24: {
                ((CaseTask) target).invoke(x, y);

                break;
            }
            case 25: {
                ((ConnectHandler) target).invoke(x, y);

                break;
            }
            case 26: {
                // A PendingCompletion from DispatchTask.
                target.invoke(x, y);

                break;
            }
            case 27: {
                ((CallbackDispatcher) target).invoke(x, y);

                break;
            }
            case 28: {
                ((CaseTask) target).invoke(x, y);

                break;
            }
            // Reached by 29 and above and by any negative index; a target that is not a
            // FutureCompleter2 throws ClassCastException here.
            default: {
                ((FutureCompleter2) target).invoke(x, y);

                break;
            }
        }
    }
}
