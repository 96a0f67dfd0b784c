package unnamed;

/**
 * Who owns an artifact kept in a vault table: the owner's id, under which the table's executor
 * runs the owner's work.
 */
public final class ArtifactOwner {
    public final String ownerId;

    public ArtifactOwner(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public final String toString() {
        return "ArtifactOwner(" + ownerId + ")";
    }
}
