package unnamed;

/**
 * A function of no arguments (Kotlin's Function0), the root of its aliases Task and KotlinFunction0.
 * Implementations and callers name the call differently (invoke, call, get, ...); each name
 * hands on to the next, so whichever one a class overrides answers all of them.
 */
public interface Supplier {
    default Object invoke() {
        return call();
    }

    default Object call() {
        return get();
    }

    default Object get() {
        return run();
    }

    default Object run() {
        return execute();
    }

    default Object execute() {
        return compute();
    }

    default Object compute() {
        return read();
    }

    default Object read() {
        return current();
    }

    default Object current() {
        return check();
    }

    default Object check() {
        return issueProof();
    }

    default Object issueProof() {
        return a();
    }

    default Object a() {
        return evaluate();
    }

    default Object evaluate() {
        return isEnabled();
    }

    default Object isEnabled() {
        return task();
    }

    default Object task() {
        return release();
    }

    default Object release() {
        return throwIfCancelled();
    }

    default Object throwIfCancelled() {
        return computeValue();
    }

    default Object computeValue() {
        return invoke();
    }
}
