package unnamed;

/** A bound reference to a guard check; mode 4 is CallGuard.allowed. */
public final class GuardReference extends ReflectiveCall implements Task {
    public final int mode;

    public GuardReference(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature);
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (this.mode == 4) {
            return ((CallGuard) this.receiver).allowed();
        }
        throw new IllegalStateException("GuardReference mode " + this.mode);
    }
}
