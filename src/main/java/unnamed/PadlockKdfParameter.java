package unnamed;

/**
 * A parameter value of the padlock key derivation: a level and a flag.
 */
public final class PadlockKdfParameter {
    public final int level;
    public final boolean flag;

    public PadlockKdfParameter(int level, boolean flag) {
        this.level = level;
        this.flag = flag;
    }
}
