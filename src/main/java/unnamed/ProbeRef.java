package unnamed;

/**
 * Function references to a clock probe: modes 0 and 2 read its clock (sample), modes 1 and 3 ask
 * whether it may go on (allowed).
 */
public final class ProbeRef extends FunctionReference implements Task {
    public final int mode;

    public ProbeRef(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature);
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        DispatcherClockProbe probe = (DispatcherClockProbe) this.receiver;
        switch (this.mode) {
            case 0:
            case 2:
                return probe.sample();
            default:
                return probe.allowed();
        }
    }
}
