package unnamed;

/** Gives the flow-control cursor a session is bound to. */
public interface SessionBinder {
    BufferCursor bind(Session session) throws HintedException;
}
