package unnamed;

/**
 * Decompiled bound references to a document read's progress (a NotificationPoller), picked by
 * mode: odd modes are its checkCancelled(), which throws once the read was cancelled or ran past
 * its deadline; even modes are its poll(), which reports progress.
 */
public final class ProgressReference extends ReflectiveCall implements Task {
    public final int mode;

    public ProgressReference(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature);
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        NotificationPoller progress = (NotificationPoller) this.receiver;
        if (this.mode % 2 != 0) {
            progress.checkCancelled();
        } else {
            progress.poll();
        }
        return UnitValue.INSTANCE;
    }
}
