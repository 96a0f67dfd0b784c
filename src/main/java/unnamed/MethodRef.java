package unnamed;

import kotlin.Unit;

/**
 * Bound two-argument method reference whose target is chosen by {@code caseIndex}.
 */
public final class MethodRef extends MethodReference {
    public final int caseIndex;

    public MethodRef(int arity, Object receiver, Class owner, String name, String signature, int caseIndex) {
        super(arity, receiver, owner, name, signature);
        this.caseIndex = caseIndex;
    }

    public final Object call(Object first, Object second) {
        switch (this.caseIndex) {
            case 6:
                // MeetingChannel.receive(header, body)
                ((MeetingChannel) this.receiver).receive((byte[]) first, (byte[]) second);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("No method reference for case " + this.caseIndex);
        }
    }
}
