package unnamed;

/** A person seated at a table, as the table screen lists them; isLocal marks this device's user. */
public final class Member {
    public final String id;
    public final String userId;
    public final boolean isLocal;

    public Member(String id, boolean isLocal) {
        this.id = id;
        this.userId = id;
        this.isLocal = isLocal;
    }
}
