package unnamed;

/** A request of the gift screen to open one kept gift, valid only for the screen generation it was made in. */
public final class OpenRequest {
    public final String giftId;
    public final long generation;

    public OpenRequest(String giftId, long generation) {
        this.giftId = giftId;
        this.generation = generation;
    }

    public final boolean isFor(String id, long currentGeneration) {
        return giftId.equals(id) && generation == currentGeneration;
    }
}
