package unnamed;

/**
 * Parks one action until the screen is back in the foreground. pending holds the pair (run when
 * resumed, run instead when dropped); closed is set once the screen is destroyed, after which
 * anything offered is dropped at once.
 */
public final class ResumeGate {
    public final int kind;
    public boolean closed;
    public Object pending;

    public ResumeGate(int kind) {
        this.kind = kind;
    }

    /**
     * Parks onResume with its fallback. A destroyed screen runs the fallback at once; an earlier
     * parked pair is replaced and its fallback runs, so at most one action waits.
     */
    public final void run(boolean admitted, Task onResume, Task onDrop) {
        if (closed) {
            onDrop.invoke();
            return;
        }
        ValuePair previous = (ValuePair) pending;
        pending = new ValuePair(onResume, onDrop);
        if (previous != null) {
            ((Task) previous.second).invoke();
        }
    }
}
