/*
 * Four named states with no data or behaviour of their own.
 */
package unnamed;

public enum ReplayMode {
    WAIT, 
    REPLAY, 
    CREATE, 
    EXHAUSTED
}
