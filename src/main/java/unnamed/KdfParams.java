package unnamed;

/**
 * An inclusive int range with a step, used for the allowed lengths of byte strings and fields
 * (for example 32..32 for a digest). min and start name the first bound, max and end the last.
 */
public final class KdfParams {
    public final int min;
    public final int max;
    public final int step;
    public final int start;
    public final int end;

    public KdfParams(int min, int max, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.min = min;
        this.max = max;
        this.step = step;
        this.start = min;
        this.end = max;
    }

    public final boolean isEmpty() {
        return this.step > 0 ? this.min > this.max : this.min < this.max;
    }

    public final boolean contains(int value) {
        return this.min <= value && value <= this.max;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof KdfParams)) {
            return false;
        }
        KdfParams that = (KdfParams) other;
        return (isEmpty() && that.isEmpty()) || (this.min == that.min && this.max == that.max && this.step == that.step);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? -1 : (this.min * 31 + this.max) * 31 + this.step;
    }

    @Override
    public String toString() {
        return this.min + ".." + this.max + " step " + this.step;
    }
}
