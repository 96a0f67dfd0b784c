package unnamed;

/** Told when a contact's control connection comes up. */
public interface ContactNotifier {
    void onConnected(String contactId, String displayName);
}
