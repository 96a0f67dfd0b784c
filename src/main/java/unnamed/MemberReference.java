package unnamed;

/**
 * A bound member reference without arguments, chosen by mode. Mode 26 is
 * PeerConnection.lifecycleCurrent, the check a rolled-over pump keeps waiting on.
 */
public final class MemberReference extends ReflectiveCall implements Task {
    public final int mode;

    public MemberReference(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature);
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 26:
                return ((PeerConnection) this.receiver).lifecycleCurrent();
            default:
                throw new UnsupportedOperationException("No member reference for mode " + this.mode);
        }
    }
}
