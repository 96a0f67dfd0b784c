/*
 * Checked exception carrying a required RelayErrorCode; a null code throws NullPointerException at
 * construction.
 */
package unnamed;

public final class RelayFailure extends Exception {

    public final RelayErrorCode error;

    public RelayFailure(final RelayErrorCode error) {
        error.getClass();
        this.error = error;
    }
}
