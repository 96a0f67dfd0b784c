/*
 * An opaque handle whose text form reveals nothing about the handle.
 */
package unnamed;

public final class RecoveryReviewHandle {
    public String toString() {
        return "RecoveryReviewHandle(opaque)";
    }
}
