package unnamed;

/**
 * Release step for a result that holds nothing to wipe: a result that arrives too late is simply
 * dropped. The code names the call site that uses it.
 */
public final class CodeCallback implements Transform, Task {
    public final int code;

    public CodeCallback(int code) {
        this.code = code;
    }

    @Override
    public final Object invoke(Object value) {
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
