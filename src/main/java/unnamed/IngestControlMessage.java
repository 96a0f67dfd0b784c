/*
 * Wraps a copied control payload, so later edits to the caller's array don't affect it, and always
 * names its stage INGEST_CONTROL.
 */
package unnamed;

import java.util.Arrays;

public final class IngestControlMessage
implements Nameable {
    public final byte[] payload;

    public IngestControlMessage(byte[] arrby) {
        this.payload = Arrays.copyOf(arrby, arrby.length);
    }

    @Override
    public final OfferStage getName() {
        return OfferStage.INGEST_CONTROL;
    }
}
