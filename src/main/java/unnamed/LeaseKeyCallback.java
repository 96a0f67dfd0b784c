package unnamed;

/** Receives the key of a new note before the relay is told it is stored. */
public interface LeaseKeyCallback {
    void invoke(LeaseKey key);
}
