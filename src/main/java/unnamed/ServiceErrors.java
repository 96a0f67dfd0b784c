package unnamed;

/** Relay service errors: the default handler raises each as a RelayServiceException. */
public final class ServiceErrors implements ErrorHandler {
    public static final ErrorHandler defaultHandler = new ServiceErrors();

    private ServiceErrors() {
    }

    @Override
    public void report(ErrorKind2 kind) {
        throw new RelayServiceException(kind);
    }
}
