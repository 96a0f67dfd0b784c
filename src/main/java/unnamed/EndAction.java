package unnamed;

/** The completion of an animation that needs nothing more when it ends. */
public final class EndAction implements Task {
    public final int mode;

    public EndAction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
