/*
 * Mutable holder of three boolean flags, all false until set.
 */
package unnamed;

public final class FlagState implements Flags {
    public boolean muted;
    public boolean hidden;
    public boolean pinned;
}
