/*
 * Completion callback taking a value and a Throwable. Kinds 0 and any other value close the
 * RelaySession only when the Throwable is non-null, while kind 1 always closes it.
 */
package unnamed;

/**
 * Completion handler that closes the session. kind selects when, and every branch returns
 * Unit.
 */
public final class ReleaseOnCompleteFunction
        implements BinaryOperation {

    public final int kind;
    public final RelaySession session;

    public ReleaseOnCompleteFunction(RelaySession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final Object apply(Object o, Object o1) {
        int currentKind = kind;
        Unit unit = Unit.INSTANCE;
        RelaySession current = session;
        // Kind 0 and the default differ only in the cast of o, SessionResult versus Unit. A
        // non-null o of another type throws ClassCastException.
        switch (currentKind) {
            case 0: {
                SessionResult outcome = (SessionResult)o;
                if ((Throwable)o1 != null) {
                    current.close();
                }
                return unit;
            }
            case 1: {
                Unit ignored = (Unit)o;
                Throwable e = (Throwable)o1;
                // Kind 1 ignores o1, so the session is closed on success as well as on failure.
                current.close();
                return unit;
            }
            default: {
                Unit ignored = (Unit)o;
                if ((Throwable)o1 != null) {
                    current.close();
                }
                return unit;
            }
        }
    }
}
