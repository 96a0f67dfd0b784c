package unnamed;

/** Rethrows a caught throwable, checked or not, from code that does not declare it. */
public final class SneakyThrow {
    private SneakyThrow() {
    }

    public static void q(Throwable t) {
        ByteArrayConstants.rethrow(t);
    }
}
