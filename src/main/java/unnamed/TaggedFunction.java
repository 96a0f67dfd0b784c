package unnamed;

import java.util.function.Function;

// Adapts a Transform to java.util.function.Function; the tag selects whether the
// transform's result or Unit is returned.
public final class TaggedFunction implements Function {
    public final int tag;
    public final Transform target;

    public TaggedFunction(Transform target, int tag) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final Object apply(Object x) {
        switch (tag) {
            // Tags 14, 15, 17 and 21 run the transform only for its side effect and return Unit,
            // discarding the transform's result.
            case 14:
            case 15:
            case 17:
            case 21:
                target.invoke(x);
                return Unit.INSTANCE;
            default:
                return target.invoke(x);
        }
    }
}
