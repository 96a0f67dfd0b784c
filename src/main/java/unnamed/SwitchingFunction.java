package unnamed;

/**
 * A bound one-argument function reference chosen by mode. Mode 28 is IndexHost.contactPin: the
 * contact pin stored for an account name.
 */
public final class SwitchingFunction extends ReflectiveCall implements Transform {
    public final int mode;

    public SwitchingFunction(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature);
        this.mode = mode;
    }

    @Override
    public final Object apply(Object value) {
        if (this.mode == 28) {
            return ((IndexHost) this.receiver).contactPin((String) value);
        }
        throw new IllegalStateException("SwitchingFunction mode " + this.mode);
    }
}
