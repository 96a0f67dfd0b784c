package unnamed;

/** Visits the active streams of a connection one by one; false stops the walk. */
public interface StreamVisitor {
    boolean visit(ActiveStream stream) throws HintedException;
}
