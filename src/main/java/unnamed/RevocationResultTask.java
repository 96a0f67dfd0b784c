package unnamed;

import java.util.ArrayList;

/**
 * Posted to the main thread once a table line went out (mode 0): hands the callback how many of
 * the people present received it and how many there were. The result is dropped when the
 * controller is no longer active or its foreground token moved on.
 */
public final class RevocationResultTask implements Runnable {
    public final TableController controller;
    public final long generation;
    public final CaseTask callback;
    public final IntRef delivered;
    public final ArrayList targets;
    public final int mode;

    public RevocationResultTask(TableController controller, long generation, CaseTask callback, IntRef delivered, ArrayList targets, int mode) {
        this.controller = controller;
        this.generation = generation;
        this.callback = callback;
        this.delivered = delivered;
        this.targets = targets;
        this.mode = mode;
    }

    @Override
    public final void run() {
        TableController owner = this.controller;
        if (owner.active && owner.foregroundToken.get() == this.generation) {
            this.callback.invoke(Integer.valueOf(this.delivered.S), Integer.valueOf(this.targets.size()));
        }
    }
}
