/*
 * Enumerates two completion states, COMPLETE and FAILED, carrying no other data.
 */
package unnamed;

public enum CompletionStatus {
    COMPLETE,
    FAILED;

    CompletionStatus() {
    }
}
