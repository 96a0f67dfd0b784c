package unnamed;

/**
 * Decompiled lambdas of the live group and relay code (mode picks the case). Each case is a check
 * or a guarded run that its caller hands on as a Task:
 * 13 a live request may go out while the peer is alive, the caller still wants it and the held
 * content window, if any, is still open;
 * 14 the task runs only while the dispatcher runs under the same epoch it was started in;
 * 19 a routed request may keep waiting while the caller's check and the shared secret's identity
 * check hold and the channel is still ready;
 * 26 the dispatcher still runs under an enabled epoch.
 */
public final class DispatchTask4 implements Task {
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;
    public final int mode;

    public DispatchTask4(Object first, Object second, Object third, int mode) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = false;
        this.mode = mode;
    }

    public DispatchTask4(int mode, Object first, Object second, Object third, boolean flag) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = flag;
        this.mode = mode;
    }

    private static boolean holds(Object check) {
        return check == null || ((Boolean) ((Task) check).invoke()).booleanValue();
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 13: {
                LocalDeadlineWindow window = (LocalDeadlineWindow) this.third;
                return Boolean.valueOf(holds(this.first) && holds(this.second) && (window == null || window.isOpen()));
            }
            case 14: {
                Task task = (Task) this.first;
                Dispatcher dispatcher = (Dispatcher) this.second;
                Object epoch = this.third;
                if (dispatcher.running.get() && dispatcher.epoch.get() == epoch) {
                    return task.invoke();
                }
                Log.raise(ErrorCode3.NOT_PRESENT);
                return null;
            }
            case 26: {
                Dispatcher dispatcher = (Dispatcher) this.first;
                return Boolean.valueOf(dispatcher.running.get() && ((SocialEpoch) dispatcher.epoch.get()).enabled);
            }
            case 19: {
                SharedSecret secret = (SharedSecret) this.second;
                RoutedChannel channel = (RoutedChannel) this.third;
                return Boolean.valueOf(holds(this.first) && holds(secret.identity) && channel.isReady());
            }
            default:
                throw new IllegalStateException("DispatchTask4 mode " + this.mode);
        }
    }
}
