package unnamed;

/** The status check of the relay membership calls: anything but 200 is a TRUST failure. */
public final class StatusChecks {
    private StatusChecks() {
    }

    public static void requireSuccess(int status) {
        if (status != 200) {
            throw new RelayServiceException(ErrorKind2.TRUST);
        }
    }
}
