package unnamed;

/**
 * A one-argument function written as a suspend-style body (Kotlin's SuspendLambda shape): the
 * body is invokeSuspend, and every Action2 entry point hands on to it.
 */
public interface ObjectFunction extends Action2 {
    Object invokeSuspend(Object value);

    @Override
    default Object invoke(Object value) {
        return invokeSuspend(value);
    }
}
