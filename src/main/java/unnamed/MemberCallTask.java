package unnamed;

/**
 * A bound member reference without arguments, chosen by mode. Mode 9 is
 * PeerConnection.lifecycleCurrent, the check a pump keeps waiting on while it hands a peer over.
 */
public final class MemberCallTask extends ReflectiveCall implements Task {
    public final int mode;

    public MemberCallTask(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature);
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 9:
                return ((PeerConnection) this.receiver).lifecycleCurrent();
            default:
                throw new UnsupportedOperationException("No member call for mode " + this.mode);
        }
    }
}
