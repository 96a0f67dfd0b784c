/*
 * Holds one Throwable, given at construction, in a final field.
 */
package unnamed;

public final class ThrowableHolder {
    public final Throwable cause;

    public ThrowableHolder(Throwable cause) {
        this.cause = cause;
    }
}
