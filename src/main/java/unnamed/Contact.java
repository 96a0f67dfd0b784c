package unnamed;

/** A peer as a consent record names it: its fingerprint (the hex digest of its account key) and its device name. */
public final class Contact {
    public final String fingerprint;
    public final String name;

    public Contact(String fingerprint, String name) {
        fingerprint.getClass();
        this.fingerprint = fingerprint;
        this.name = name;
    }

    @Override
    public final String toString() {
        return "Contact(" + fingerprint + ")";
    }
}
