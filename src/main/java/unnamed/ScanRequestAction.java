package unnamed;

/**
 * Checks on a media scan request. Mode 3: whether its read is still wanted, that is the request is
 * still READING and its target still current.
 */
public final class ScanRequestAction implements Task {
    public final int mode;
    public final ScanRequest request;

    public ScanRequestAction(int mode, ScanRequest request) {
        this.mode = mode;
        this.request = request;
    }

    @Override
    public final Object invoke() {
        ScanRequest request = this.request;
        return Boolean.valueOf(request.status == ReaderState.READING
                && ((Boolean) ((Task) request.target.isCurrent).invoke()).booleanValue());
    }
}
