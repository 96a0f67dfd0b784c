package unnamed;

/** The shared hashing strategies: VALUE uses each object's own hashCode and equals. */
public final class HashStrategies {
    public static final HashingStrategy VALUE = new HashingStrategy() {
        @Override
        public int hashOf(Object value) {
            return value != null ? value.hashCode() : 0;
        }

        @Override
        public boolean equivalent(Object a, Object b) {
            return a == b || (a != null && a.equals(b));
        }
    };

    private HashStrategies() {
    }
}
