package unnamed;

/**
 * An algorithm identifier number of the padlock key derivation (1 is HKDF-SHA256).
 */
public final class PadlockKdfAlgorithm {
    public final short id;

    public PadlockKdfAlgorithm(short id) {
        this.id = id;
    }
}
