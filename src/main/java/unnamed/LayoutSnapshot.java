/*
 * Immutable record of integer position and float transform values, with value equality over all
 * seven fields and a matching hashCode and toString.
 */
package unnamed;

public final class LayoutSnapshot {

    public final int left;

    public final int top;

    public final float tx;

    public final float ty;

    public final float alpha;

    public final float scale;

    public final float rotation;

    public LayoutSnapshot(int left, int top, float tx, float ty, float alpha, float scale, float rotation) {
        this.left = left;
        this.top = top;
        this.tx = tx;
        this.ty = ty;
        this.alpha = alpha;
        this.scale = scale;
        this.rotation = rotation;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LayoutSnapshot)) {
            return false;
        }
        LayoutSnapshot other = (LayoutSnapshot) obj;
        if (this.left != other.left) {
            return false;
        }
        if (this.top != other.top) {
            return false;
        }
        // Float.compare rather than == makes NaN equal to NaN and 0.0f differ from -0.0f, which
        // keeps equals consistent with Float.hashCode.
        if (Float.compare(this.tx, other.tx) != 0) {
            return false;
        }
        if (Float.compare(this.ty, other.ty) != 0) {
            return false;
        }
        if (Float.compare(this.alpha, other.alpha) != 0) {
            return false;
        }
        if (Float.compare(this.scale, other.scale) != 0) {
            return false;
        }
        return Float.compare(this.rotation, other.rotation) == 0;
    }

    @Override
    public final int hashCode() {
        // Hashes left, then top through HashUtil.hashInts, then each float in declared order,
        // multiplying the running value by 31 before adding the next field.
        return Float.hashCode(this.rotation) + ((Float.hashCode(this.scale) + ((Float.hashCode(this.alpha) + ((Float.hashCode(this.ty) + ((Float.hashCode(this.tx) + HashUtil.hashInts(this.top, Integer.hashCode(this.left) * 31, 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // HashUtil.concatIntPair builds the prefix with left and top, and the floats are appended
        // after it.
        return HashUtil.concatIntPair("Snap(left=", this.left, ", top=", this.top, ", tx=").append(this.tx).append(", ty=").append(this.ty).append(", alpha=")
                .append(this.alpha).append(", scale=").append(this.scale).append(", rotation=").append(this.rotation).append(")").toString();
    }
}
