package unnamed;

/**
 * Hands a loaded value to its listener on the main thread. Mode 3: the value of a message load,
 * delivered only while the controller is still in the generation the load started in.
 */
public final class StatePost implements Runnable {
    public final TableController owner;
    public final long generation;
    public final StateListener listener;
    public final Object value;
    public final int mode;

    public StatePost(TableController owner, long generation, StateListener listener, Object value, int mode) {
        this.owner = owner;
        this.generation = generation;
        this.listener = listener;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // A load that a newer generation has overtaken is dropped.
        if (owner.generation.get() == generation) {
            listener.invoke(value);
        }
    }
}
