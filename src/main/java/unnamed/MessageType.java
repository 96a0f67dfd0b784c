package unnamed;

/** The kinds of live table frame: a hello opening or renewing a peer session, or data. */
public enum MessageType {
    HELLO,
    DATA
}
