package unnamed;

/**
 * A function of two arguments (Kotlin's Function2), the root of its aliases BiFunction2 and KotlinFunction2.
 * Implementations and callers name the call differently (apply, invoke, accept, ...); each name
 * hands on to the next, so whichever one a class overrides answers all of them.
 */
public interface BinaryOperation {
    default Object apply(Object a, Object b) {
        return invoke(a, b);
    }

    default Object invoke(Object a, Object b) {
        return accept(a, b);
    }

    default Object accept(Object a, Object b) {
        return compute(a, b);
    }

    default Object compute(Object a, Object b) {
        return complete(a, b);
    }

    default Object complete(Object a, Object b) {
        return handleUpdate(a, b);
    }

    default Object handleUpdate(Object a, Object b) {
        return matches(a, b);
    }

    default Object matches(Object a, Object b) {
        return clearSecret(a, b);
    }

    default Object clearSecret(Object a, Object b) {
        return combine(a, b);
    }

    default Object combine(Object a, Object b) {
        return clearOnError(a, b);
    }

    default Object clearOnError(Object a, Object b) {
        return runBoth(a, b);
    }

    default Object runBoth(Object a, Object b) {
        return onComplete(a, b);
    }

    default Object onComplete(Object a, Object b) {
        return find(a, b);
    }

    default Object find(Object a, Object b) {
        return c(a, b);
    }

    default Object c(Object a, Object b) {
        return apply(a, b);
    }
}
