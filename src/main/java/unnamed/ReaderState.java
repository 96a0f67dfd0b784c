/*
 * Five reader states, declared in order from WAITING to ENDED.
 */
package unnamed;

public enum ReaderState {
    WAITING, SITTING, READING, READY, ENDED
}
