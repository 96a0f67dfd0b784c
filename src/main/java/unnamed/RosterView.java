package unnamed;

/** A roster as a live call sees it: its digest names exactly its members. */
public interface RosterView {
    byte[] digest();
}
