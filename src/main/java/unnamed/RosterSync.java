package unnamed;

/** Brings the members a live call serves in line with a new roster. */
public interface RosterSync {
    void apply(RosterView roster);
}
