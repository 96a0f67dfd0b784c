package unnamed;

/**
 * The receiver of an unbound callable reference (Kotlin's CallableReference.NO_RECEIVER).
 */
public final class NoReceiver {
    public static final NoReceiver INSTANCE = new NoReceiver();

    private NoReceiver() {
    }
}
