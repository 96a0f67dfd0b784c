package unnamed;

/** Visits the sessions of a connection one by one; false stops the walk. */
public interface Visitor {
    boolean visit(Session session) throws HintedException;
}
