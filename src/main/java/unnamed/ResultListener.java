package unnamed;

/**
 * Delivers a result parked in a box once the screen may show it. Mode 2 takes the parked action
 * out of the box, so it runs at most once, and runs it.
 */
public final class ResultListener implements Task {
    public final RegexPattern box;
    public final int mode;

    public ResultListener(RegexPattern box, int mode) {
        this.box = box;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (this.mode != 2) {
            throw new IllegalStateException("ResultListener mode " + this.mode);
        }
        Object parked = box.pattern;
        box.pattern = null;
        if (parked instanceof Task) {
            ((Task) parked).invoke();
        }
        return Unit.INSTANCE;
    }
}
