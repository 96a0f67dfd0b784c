package unnamed;

/**
 * An algorithm identifier number of the padlock key derivation (1 is HKDF-SHA256).
 */
public final class rl0 {
    public final short id;

    public rl0(short id) {
        this.id = id;
    }
}
