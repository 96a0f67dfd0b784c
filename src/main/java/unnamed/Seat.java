package unnamed;

/** A place at the table: whose it is, the name shown on it, whether it is ours and whether someone sits there. */
public final class Seat {
    public final String id;
    public final String name;
    public final boolean mine;
    public final boolean seated;
    public final Member member;

    public Seat(Member member, String name, boolean seated) {
        this.member = member;
        this.id = member.id;
        this.name = name;
        this.mine = member.isLocal;
        this.seated = seated;
    }
}
