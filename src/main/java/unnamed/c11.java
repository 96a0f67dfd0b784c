package unnamed;

/** Rethrows a caught throwable, checked or not, from code that does not declare it. */
public final class c11 {
    private c11() {
    }

    public static void q(Throwable t) {
        ByteArrayConstants.rethrow(t);
    }
}
