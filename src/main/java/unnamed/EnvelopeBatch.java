package unnamed;

import java.util.ArrayList;

/** One poll of a meeting mailbox: the envelopes received, in order, and the cursor after the last one. */
public final class EnvelopeBatch {
    public final ArrayList envelopes;
    public final long cursor;

    public EnvelopeBatch(ArrayList envelopes, long cursor) {
        this.envelopes = envelopes;
        this.cursor = cursor;
    }
}
