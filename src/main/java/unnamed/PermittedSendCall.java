/*
 * Task that reports, as a Boolean, whether PowHasher.stillValid holds for the stored owner and
 * deadline; the superclass receives a fixed reflective description of a BinaryReader member.
 */
package unnamed;

public final class PermittedSendCall extends ReflectiveCall implements Task {
    public final int mode;
    public final DispatchedTask owner;
    public final long deadline;

    public PermittedSendCall(DispatchedTask x, long ms, int mode) {
        super(0, BinaryReader.class, "permitted",
                "send$permitted(Lkotlin/jvm/functions/Function0;J)Z");
        this.mode = mode;
        this.owner = x;
        this.deadline = ms;
    }

    @Override
    public final Object call() {
        int mode = this.mode;
        long deadline = this.deadline;
        DispatchedTask owner = this.owner;
        // Both branches make the same call, so mode does not change the result.
        switch (mode) {
            case 0:
                return Boolean.valueOf(PowHasher.stillValid(owner, deadline));
            default:
                return Boolean.valueOf(PowHasher.stillValid(owner, deadline));
        }
    }
}
