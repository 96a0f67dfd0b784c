package unnamed;

/** Two key materials of one exchange, one for each side. */
public final class KeyMaterialPair {
    public final Object left;
    public final Object right;

    public KeyMaterialPair(KeyMaterial left, KeyMaterial right) {
        this.left = left;
        this.right = right;
    }
}
