package unnamed;

/**
 * The default close action of a SecureBuffer: nothing beyond the wipe itself.
 */
public final class ModeTask implements Task {
    public final int kind;

    public ModeTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
