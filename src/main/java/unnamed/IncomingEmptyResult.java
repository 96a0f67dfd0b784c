package unnamed;

/** The read was cancelled: there is nothing to show. */
public final class IncomingEmptyResult extends IncomingResult {
    public static final IncomingEmptyResult INSTANCE = new IncomingEmptyResult();

    private IncomingEmptyResult() {
    }
}
