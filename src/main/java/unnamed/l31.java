package unnamed;

/**
 * A parameter value of the padlock key derivation: a level and a flag.
 */
public final class l31 {
    public final int level;
    public final boolean flag;

    public l31(int level, boolean flag) {
        this.level = level;
        this.flag = flag;
    }
}
