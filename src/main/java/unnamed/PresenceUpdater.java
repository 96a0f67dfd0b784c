/*
 * Runnable that rebinds a seat label to a person, passing the initial from
 * DraraNexTavoloActivity.initialOf and the display name, and picking the render mode from mode.
 */
package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

public final class PresenceUpdater implements Runnable {
    public final int mode;
    public final SeatLabel sink;
    public final TavoloPerson entry;

    public PresenceUpdater(SeatLabel label, DraraNexTavoloActivity activity, TavoloPerson person, int mode) {
        this.mode = mode;
        this.sink = label;
        this.entry = person;
    }

    @Override
    public final void run() {
        // The name is read when run executes, not when the updater is built.
        String name = this.entry.displayName;
        // Mode 0 marks the seat absent, any other mode marks it full.
        switch (this.mode) {
            case 0:
                // Both branches pass true as the last argument; only the render mode differs.
                this.sink.bind(DraraNexTavoloActivity.initialOf(name), name, RenderMode.ABSENT, true);
                return;
            default:
                this.sink.bind(DraraNexTavoloActivity.initialOf(name), name, RenderMode.FULL, true);
                return;
        }
    }
}
