package unnamed;

/**
 * The result step of an account import, as a Transform: it hands the result on to the
 * CapturedAction of the same kind (kind 4: the file was checked, so recovery starts or asks first).
 */
public final class DispatchingAction implements Transform {
    public final CapturedAction action;

    public DispatchingAction(Object receiver, Object second, Object third, int kind) {
        this.action = new CapturedAction(receiver, second, third, kind);
    }

    @Override
    public final Object invoke(Object value) {
        return action.invoke(value);
    }
}
