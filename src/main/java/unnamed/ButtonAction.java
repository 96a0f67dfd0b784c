package unnamed;

/**
 * The click action a button is built with before its screen assigns the real one (code 13: the
 * lock screen's button, repointed in onResume). It does nothing by itself.
 */
public final class ButtonAction implements Action2 {
    public final int code;

    public ButtonAction(int code) {
        this.code = code;
    }

    @Override
    public final Object invoke(Object view) {
        return Unit.INSTANCE;
    }
}
