/*
 * Keeps its own copy of the given bytes and names itself the INGEST_RELATION offer stage.
 */
package unnamed;

public final class IngestRelationPayload implements Nameable {
    public final byte[] bytes;

    public IngestRelationPayload(byte[] inputBytes) {
        super();
        // A null array throws NullPointerException here.
        inputBytes.getClass();
        byte[] destination = new byte[inputBytes.length];

        System.arraycopy(inputBytes, 0, destination, 0, inputBytes.length);
        this.bytes = destination;
    }

    @Override
    public final OfferStage getName() {
        return OfferStage.INGEST_RELATION;
    }
}
