package unnamed;

/** The shared context keys. */
public class Keys {
    /** The key that every Cancellable shares. */
    public static final Key DEFAULT = new Key();
}
