package unnamed;

/** Throw helpers of the recovery relay. */
public final class ExceptionHelpers {
    private ExceptionHelpers() {
    }

    public static void throwWrappedDecode(SyncStatus status) {
        ThrowHelpers.throwWrappedDecode(status);
    }
}
