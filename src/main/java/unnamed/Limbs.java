package unnamed;

/**
 * A decoded curve point as its coordinate limbs (x then y, 16 words each).
 */
public final class Limbs {
    public final int[] data;

    public Limbs(int[] data) {
        this.data = data;
    }
}
