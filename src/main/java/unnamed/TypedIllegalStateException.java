/*
 * An IllegalStateException tagged with an int kind. Its getCause returns the stored cause field
 * whatever the kind, and the two-argument constructor leaves that field null.
 */
package unnamed;

public final class TypedIllegalStateException extends IllegalStateException {
    public final int kind;
    public Exception cause;

    public TypedIllegalStateException(int i, Exception exc, String str) {
        super(str);
        this.kind = i;
        this.cause = exc;
    }

    @Override // java.lang.Throwable
    public final Throwable getCause() {
        switch (this.kind) {
            case 0:
            case 1:
            default:
                return this.cause;
        }
    }

    public TypedIllegalStateException(int i, String str) {
        super(str);
        this.kind = i;
    }
}
