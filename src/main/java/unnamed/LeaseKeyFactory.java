package unnamed;

/** Derives the key of a new note from the lease the relay granted for it. */
public interface LeaseKeyFactory {
    byte[] invoke(NoteLease lease);
}
