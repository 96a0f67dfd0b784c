package unnamed;

/**
 * Shared mutable state guarded by its own monitor. Kind 1 is the app lock (AppLockGate.lockState):
 * active is true while the app is unlocked, backgroundedAt is the elapsedRealtime at which the
 * app last went to the background (null while in the foreground), and pendingPrompt is the unlock
 * prompt in progress.
 */
public final class OutputSink {
    public final int kind;
    public boolean active;
    public Long backgroundedAt;
    public Object pendingPrompt;

    public OutputSink(int kind) {
        this.kind = kind;
    }
}
