/*
 * Adapts a Transform to java.util.function.Function. The kind chooses which Transform subtype to
 * cast to and what result type to expect. A transform or result of any other type fails with
 * ClassCastException at the cast.
 */
package unnamed;

import java.util.concurrent.CompletionStage;
import java.util.function.Function;

public final class FunctionAdapter implements Function {
    public final Transform transform;
    public final int kind;

    public FunctionAdapter(Transform transform, int kind) {
        this.kind = kind;
        this.transform = transform;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        int kind = this.kind;
        Transform transform = this.transform;
        // Kinds 0, 1 and 3 to 7 call a SessionStep and require a CompletionStage result.
        switch (kind) {
            case 0:
                return (CompletionStage) ((SessionStep) transform).invoke(obj);
            case 1:
                return (CompletionStage) ((SessionStep) transform).invoke(obj);
            // Kind 2 runs the step only for its effect and returns Unit.INSTANCE, whatever invoke
            // returned.
            case 2:
                ((SessionStep) transform).invoke(obj);
                return Unit.INSTANCE;
            case 3:
                return (CompletionStage) ((SessionStep) transform).invoke(obj);
            case 4:
                return (CompletionStage) ((SessionStep) transform).invoke(obj);
            case 5:
                return (CompletionStage) ((SessionStep) transform).invoke(obj);
            case 6:
                return (CompletionStage) ((SessionStep) transform).invoke(obj);
            case 7:
                return (CompletionStage) ((SessionStep) transform).invoke(obj);
            case 8:
                // Kind 8 returns the result without a cast, unlike kind 9, which requires a
                // Pair.
                return ((MultiActionFunction) transform).invoke(obj);
            case 9:
                return (Pair) ((MultiActionFunction) transform).invoke(obj);
            // Kind 10 calls a SendStep and requires a CompletionStage result.
            case 10:
                return (CompletionStage) ((SendStep) transform).invoke(obj);
            case 11:
                // NotificationListener's send step.
                return (CompletionStage) transform.invoke(obj);
            default:
                // Kinds 12 and 13 (ChunkCallback, MultiFunction) apply the transform as it is.
                return transform.invoke(obj);
        }
    }
}
