package unnamed;

/** Relay service errors: the default handler raises each as a RelayServiceException. */
public final class ServiceErrors {
    public static final ErrorHandler defaultHandler = new ErrorHandler() {
        @Override
        public void report(ErrorKind2 kind) {
            throw new RelayServiceException(kind);
        }
    };

    private ServiceErrors() {
    }
}
