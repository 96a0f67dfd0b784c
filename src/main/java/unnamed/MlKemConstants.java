package unnamed;

/** Start-up hooks of the lattice and hash constants (their tables are built on class load). */
public final class MlKemConstants {
    private MlKemConstants() {
    }

    public static void ensureInitialized() {
    }

    public static void register() {
    }
}
