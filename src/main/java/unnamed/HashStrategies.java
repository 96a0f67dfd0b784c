package unnamed;

/**
 * The shared hashing strategies, by mode: VALUE (0) uses each object's own hashCode and equals;
 * NAME (1) hashes and compares header names by their text.
 */
public final class HashStrategies implements HashingStrategy {
    public static final HashStrategies VALUE = new HashStrategies(0);
    public static final HashStrategies NAME = new HashStrategies(1);

    public final int mode;

    private HashStrategies(int mode) {
        this.mode = mode;
    }

    @Override
    public int hashOf(Object value) {
        switch (mode) {
            case 1:
                return value != null ? value.toString().hashCode() : 0;
            default:
                return value != null ? value.hashCode() : 0;
        }
    }

    @Override
    public boolean equivalent(Object a, Object b) {
        switch (mode) {
            case 1:
                return a == b || (a != null && b != null && a.toString().contentEquals(b.toString()));
            default:
                return a == b || (a != null && a.equals(b));
        }
    }
}
