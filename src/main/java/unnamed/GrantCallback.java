package unnamed;

/** Receives the grant key of one recipient of a shared note, by the recipient's index. */
public interface GrantCallback {
    void invoke(int index, LeaseKey grant);
}
