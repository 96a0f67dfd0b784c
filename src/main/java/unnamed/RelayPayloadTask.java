package unnamed;

import java.util.concurrent.Callable;

/**
 * Keeps a thought in the private store before it goes on the table: mode 29 puts the text, under
 * its title, as a TEXT object while the check (the table and the chosen person unchanged) still
 * holds, and returns the kept object's id. mode is the decompiled lambda's kind.
 */
public final class RelayPayloadTask implements Callable<Object> {
    public final EpochMatchCheck check;
    public final String title;
    public final byte[] payload;
    public final int mode;

    public RelayPayloadTask(EpochMatchCheck check, String title, byte[] payload, int mode) {
        this.check = check;
        this.title = title;
        this.payload = payload;
        this.mode = mode;
    }

    @Override
    public final Object call() throws Exception {
        // The private store's own executor runs the put (SwitchLambda kind 9, as media are kept).
        return this.check.context.app.submit(new SwitchLambda(this.check, this.title, DocumentType.TEXT, this.payload)).get();
    }
}
