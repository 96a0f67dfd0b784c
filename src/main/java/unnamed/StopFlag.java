/*
 * A single volatile closed flag, so a write from one thread is visible to others.
 */
package unnamed;

public final class StopFlag {
    public volatile boolean closed;
}
