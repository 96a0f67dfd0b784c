package unnamed;

/**
 * A handle on the slot that an operation and its delivery share. Kind 0 runs the delivery parked
 * in the slot (once); kind 1 is handed to the operation runner, which reads the slot through it.
 */
public final class RefAction implements Task {
    public final RegexPattern ref;
    public final int kind;

    public RefAction(RegexPattern ref, int kind) {
        this.ref = ref;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        Object parked = ref.pattern;
        if (kind == 0) {
            ref.pattern = null;
            if (parked instanceof Task) {
                ((Task) parked).invoke();
            }
            return Unit.INSTANCE;
        }
        return parked;
    }
}
