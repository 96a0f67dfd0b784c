/*
 * Pairs a key with its parts; both arrays are kept by reference, not copied.
 */
package unnamed;

public final class KeyMaterial {
    public final byte[][] parts;
    public final byte[] key;

    public KeyMaterial(byte[] key, byte[][] parts) {
        this.parts = parts;
        this.key = key;
    }
}
