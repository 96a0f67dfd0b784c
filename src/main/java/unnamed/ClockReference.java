package unnamed;

/**
 * Decompiled bound references to a recovery supervisor's clock (its readClock()), picked by mode;
 * modes 8 and 9 are the clocks handed to the challenges that createSession and the reciprocal
 * start build, which read it again to check their deadlines.
 */
public final class ClockReference extends ReflectiveCall implements KotlinFunction0 {
    public final int mode;

    public ClockReference(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature);
        this.mode = mode;
    }

    @Override
    public Object a() {
        switch (this.mode) {
            case 8:
            case 9:
                return ((RecoverySupervisor) this.receiver).readClock();
            default:
                throw new IllegalStateException("ClockReference mode " + this.mode);
        }
    }
}
