/*
 * An IllegalStateException that keeps its message and cause and adds a StoreErrorKind.
 */
package unnamed;

public final class ProofStateException extends IllegalStateException {
    public final StoreErrorKind errorKind;

    public ProofStateException(StoreErrorKind kind, String str, Exception e) {
        super(str, e);
        this.errorKind = kind;
    }
}
