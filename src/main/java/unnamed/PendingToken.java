package unnamed;

/**
 * A person met through a pending invitation, as the meeting screen lists them before the
 * conversation is opened: the name shown and the person's id.
 */
public final class PendingToken {
    public final String name;
    public final String id;

    public PendingToken(String name, String id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public final String toString() {
        return "PendingToken(id=" + id + ")";
    }
}
